/*
 * Shared mutable statics: log paths, level names for LogLevel, and ID lists that
 * processThisReturnFile appends to, which start empty because appendId tests for empty text.
 */
package com.i2c.ach.util;

public class Constants
{

    public static String LOG_FILE_PATH;
    public static String TRANSFERAPI_LOG_PATH;
    public static String INVALID_CONFIG_IDS = "";
    public static String INVALID_INT_CONFIFS = "";
    public static String INVALID_INT_BATCHES = "";
    public static final String LOG_FINEST = "FINEST";
    public static final String LOG_WARNING = "WARNING";
    public static final String LOG_SEVERE = "SEVERE";
}
