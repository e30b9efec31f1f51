/*
 * Formats the current time with the given SimpleDateFormat pattern, using a new formatter per
 * call.
 */
package com.i2c.ach.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil
{

    public static String getCurrentDate(String pattern)
    {
        return (new SimpleDateFormat(pattern)).format(new Date());
    }
}
