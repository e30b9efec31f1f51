/*
 * File header values: immOriginName from positions 64-86, fileName as the parsed file's base name,
 * userId written to ach_return_log with each entry, and totalFailRecords, which
 * processThisReturnFile sets to the count of entries without a transaction as decimal text.
 */
package com.i2c.ach.framework;

public class FileHeader
{

    private String immOriginName;
    private String fileName;
    private String userId;
    private String totalFailRecords;

    public String getImmOriginName()
    {
        return immOriginName;
    }

    public void setImmOriginName(String immOriginName)
    {
        this.immOriginName = immOriginName;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public String getTotalFailRecords()
    {
        return totalFailRecords;
    }

    public void setTotalFailRecords(String totalFailRecords)
    {
        this.totalFailRecords = totalFailRecords;
    }
}
