/*
 * Subtype of NetworkException whose constructors forward a cause, a message or both to it; it has
 * no no-argument constructor.
 */
package com.qualcomm.spv.quicstat.exceptions;

public class UnknownServerException extends NetworkException {

	private static final long serialVersionUID = 1166512120590702334L;

	public UnknownServerException(Exception e) {
		super(e);
	}

	public UnknownServerException(String message) {
		super(message);
	}

	public UnknownServerException(String message, Exception e) {
		super(message, e);
	}

}
