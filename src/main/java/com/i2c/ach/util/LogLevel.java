/*
 * Maps a level name such as WARNING to its java.util.logging Level.
 */
package com.i2c.ach.util;

import java.util.logging.Level;

public class LogLevel
{

    public static Level getLevel(String name)
    {
        return Level.parse(name);
    }
}
