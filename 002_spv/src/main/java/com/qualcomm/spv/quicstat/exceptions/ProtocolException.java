/*
 * A QuICStatException that only wraps the exception that caused it.
 */
package com.qualcomm.spv.quicstat.exceptions;

public class ProtocolException extends QuICStatException {

	private static final long serialVersionUID = 1L;

	public ProtocolException(
			Exception source)
	{
		super(source);
	}

}
