/*
 * One entry detail record with its addenda. The parser fills account number, untrimmed amount
 * text, transaction ID and name from the entry record, and the trace number from the addenda after
 * it; the DAO matches transID against ach_trans.
 */
package com.i2c.ach.framework;

import java.util.ArrayList;

public class Entry
{

    private String transID;
    private String amount;
    private String individualName;
    private String accountNumber;
    private String traceNumber;
    /**
     * Filled in file order; the DAO reads element 0, so it must not stay empty.
     */
    private ArrayList addendaList = new ArrayList();

    public String getTransID()
    {
        return transID;
    }

    public void setTransID(String transID)
    {
        this.transID = transID;
    }

    public String getAmount()
    {
        return amount;
    }

    public void setAmount(String amount)
    {
        this.amount = amount;
    }

    public String getIndividualName()
    {
        return individualName;
    }

    public void setIndividualName(String individualName)
    {
        this.individualName = individualName;
    }

    public String getAccountNumber()
    {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber)
    {
        this.accountNumber = accountNumber;
    }

    public String getTraceNumber()
    {
        return traceNumber;
    }

    public void setTraceNumber(String traceNumber)
    {
        this.traceNumber = traceNumber;
    }

    public ArrayList getAddendaList()
    {
        return addendaList;
    }
}
