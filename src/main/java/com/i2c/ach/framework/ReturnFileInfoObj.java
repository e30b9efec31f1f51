/*
 * One naming rule from ach_ret_file_info: getReturnFileRegExpressions joins filePrefix, a day
 * formatted with the SimpleDateFormat pattern in dateFormat, and fileSuffix, which may hold a
 * wildcard such as *.ach.
 */
package com.i2c.ach.framework;

public class ReturnFileInfoObj
{

    private String filePrefix;
    private String dateFormat;
    private String fileSuffix;

    public String getFilePrefix()
    {
        return filePrefix;
    }

    public void setFilePrefix(String filePrefix)
    {
        this.filePrefix = filePrefix;
    }

    public String getDateFormat()
    {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat)
    {
        this.dateFormat = dateFormat;
    }

    public String getFileSuffix()
    {
        return fileSuffix;
    }

    public void setFileSuffix(String fileSuffix)
    {
        this.fileSuffix = fileSuffix;
    }
}
