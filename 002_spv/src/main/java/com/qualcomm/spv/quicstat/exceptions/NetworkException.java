/*
 * A QuICStatException for network failures, made from a message, a source exception, or both.
 */
package com.qualcomm.spv.quicstat.exceptions;

public class NetworkException extends QuICStatException {

	private static final long serialVersionUID = 1L;

	public NetworkException(
			String message)
	{
		super(message);
	}

	public NetworkException(
			Exception source)
	{
		super(source);
	}

	public NetworkException(
			String message,
			Exception source)
	{
		super(message, source);
	}

}
