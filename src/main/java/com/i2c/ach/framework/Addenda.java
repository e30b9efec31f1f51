/*
 * One addenda record: the reason code from positions 4-6, such as R01 or C01, and corrected data
 * from 36-64, used only by NOC updates.
 */
package com.i2c.ach.framework;

public class Addenda
{

    private String retReasonCode;
    private String correctedData;

    public String getRetReasonCode()
    {
        return retReasonCode;
    }

    public void setRetReasonCode(String retReasonCode)
    {
        this.retReasonCode = retReasonCode;
    }

    public String getCorrectedData()
    {
        return correctedData;
    }

    public void setCorrectedData(String correctedData)
    {
        this.correctedData = correctedData;
    }
}
