package com.qualcomm.spv.fetcher.exceptions;

/**
 * Exception thrown for an unknown server address.
 */
public class UnknownServerAddressException extends FetcherException {

	private static final long serialVersionUID = 1166512121110702334L;

	/**
	 * @param e exception that caused this exception.
	 */
	public UnknownServerAddressException(Exception e) {
		// Wraps a lower-level failure as the cause; the String form has no cause.
		super(e);
	}

	/**
	 * @param message exception message
	 */
	public UnknownServerAddressException(String message) {
		super(message);
	}
}
