/*
 * Thrown when a NOC entry's transaction ID updates no ach_trans row.
 */
package com.i2c.ach.exceptions;

public class TransactionNotMatchedException extends ACHException
{

    public TransactionNotMatchedException(String message)
    {
        super(message);
    }
}
