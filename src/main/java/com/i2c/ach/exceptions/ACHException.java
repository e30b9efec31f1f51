/*
 * Base checked exception of the ACH code, carrying only a message.
 */
package com.i2c.ach.exceptions;

public class ACHException extends Exception
{

    public ACHException(String message)
    {
        super(message);
    }
}
