/*
 * File control totals of debits and credits, kept as raw digit text from positions 32-43 and
 * 44-55; getAmountFromVal turns such cent text into an amount.
 */
package com.i2c.ach.framework;

public class FileControl
{

    private String totalDebit;
    private String totalCredit;

    public String getTotalDebit()
    {
        return totalDebit;
    }

    public void setTotalDebit(String totalDebit)
    {
        this.totalDebit = totalDebit;
    }

    public String getTotalCredit()
    {
        return totalCredit;
    }

    public void setTotalCredit(String totalCredit)
    {
        this.totalCredit = totalCredit;
    }
}
