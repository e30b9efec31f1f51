/*
 * Logging and list helpers: each call returns the same named java.util.logging logger, and lists
 * are joined with a comma and space, giving empty text for an empty list.
 */
package com.i2c.ach.util;

import java.util.ArrayList;
import java.util.logging.Logger;

public class CommonUtilities
{

    public static Logger getLogger()
    {
        return Logger.getLogger("com.i2c.ach");
    }

    public static String getCommaSeperatedList(ArrayList list)
    {
        StringBuffer text = new StringBuffer();
        for(int i = 0; i < list.size(); i++)
        {
            if(i > 0)
                text.append(", ");
            text.append(list.get(i));
        }
        return text.toString();
    }
}
