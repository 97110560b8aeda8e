/*
 * Checked exception whose no-argument form carries a fixed message saying the activity does not
 * extend ZBaseActivity.
 */
package com.drasalin.exception;

public class NotZBaseActivityException extends Exception
{
	public NotZBaseActivityException()
	{
		this("Your activity does not extends the ZBaseActivity");
	}
	public NotZBaseActivityException(String err)
	{
		super(err);
	}
}
