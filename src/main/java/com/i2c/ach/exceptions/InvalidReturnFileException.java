/*
 * Thrown by the parser when a file breaks its expected record layout.
 */
package com.i2c.ach.exceptions;

public class InvalidReturnFileException extends ACHException
{

    public InvalidReturnFileException(String message)
    {
        super(message);
    }
}
