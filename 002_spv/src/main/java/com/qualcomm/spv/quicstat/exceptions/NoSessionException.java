/*
 * Subtype of QuICStatException that callers can catch on its own; each of its four constructors
 * hands its message and cause unchanged to the parent.
 */
package com.qualcomm.spv.quicstat.exceptions;

public class NoSessionException extends QuICStatException {

	private static final long serialVersionUID = -1138977627903821051L;

	public NoSessionException()
	{
		super();
	}

	public NoSessionException(
			String message)
	{
		super(message);
	}

	public NoSessionException(
			Exception source)
	{
		super(source);
	}

	public NoSessionException(
			String message,
			Exception source)
	{
		super(message, source);
	}

}
