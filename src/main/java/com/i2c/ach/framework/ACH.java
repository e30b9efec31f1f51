/*
 * Parsed return or NOC file: the header, the batches in file order and the control record.
 * getBatchList hands out the live list, which the parser appends to directly.
 */
package com.i2c.ach.framework;

import java.util.ArrayList;

public class ACH
{

    private FileHeader fileHeader;
    private ArrayList batchList = new ArrayList();
    private FileControl fileControl;

    public FileHeader getFileHeader()
    {
        return fileHeader;
    }

    public void setFileHeader(FileHeader fileHeader)
    {
        this.fileHeader = fileHeader;
    }

    public ArrayList getBatchList()
    {
        return batchList;
    }

    public FileControl getFileControl()
    {
        return fileControl;
    }

    public void setFileControl(FileControl fileControl)
    {
        this.fileControl = fileControl;
    }
}
