/*
 * A batch with its entries in file order; isNoc marks batches whose positions 51-53 read COR.
 */
package com.i2c.ach.framework;

import java.util.ArrayList;

public class Batch
{

    private boolean isNoc;
    private ArrayList entries = new ArrayList();

    public boolean getIsNoc()
    {
        return isNoc;
    }

    public void setIsNoc(boolean isNoc)
    {
        this.isNoc = isNoc;
    }

    public ArrayList getEntries()
    {
        return entries;
    }
}
