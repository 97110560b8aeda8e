/*
 * Checked exception whose no-argument form says the application does not extend ZApplication.
 */
package com.drasalin.exception;

public class NotZappException  extends Exception
{
	public NotZappException()
	{
		this("Your application does not extends the ZApplication");
	}
	public NotZappException(String err)
	{
		super(err);
	}
}
