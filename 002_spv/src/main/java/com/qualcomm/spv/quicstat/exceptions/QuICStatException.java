/*
 * Checked exception, since it extends Exception, that NoSessionException builds on; its four
 * constructors forward message and cause unchanged to Exception.
 */
package com.qualcomm.spv.quicstat.exceptions;

public class QuICStatException extends Exception {

	private static final long serialVersionUID = -8922337586285814083L;

	public QuICStatException()
	{
		super();
	}

	public QuICStatException(
			String message)
	{
		super(message);
	}

	public QuICStatException(
			Exception source)
	{
		super(source);
	}

	public QuICStatException(
			String message,
			Exception source)
	{
		super(message, source);
	}

}
