package com.qualcomm.spv.quicstat.exceptions;

public class ProtocolException extends QuICStatException {

	private static final long serialVersionUID = 1L;

	public ProtocolException(
			String message)
	{
		super(message);
	}

	public ProtocolException(
			Exception source)
	{
		super(source);
	}

	public ProtocolException(
			String message,
			Exception source)
	{
		super(message, source);
	}

}
