package com.qualcomm.spv.fetcher.exceptions;

/**
 * Base exception of the fetcher.
 */
public class FetcherException extends Exception {

	private static final long serialVersionUID = -6732003605090569071L;

	/**
	 * @param e The exception that caused this exception.
	 */
	public FetcherException(Exception e) {
		// Keeps e as the cause, so its stack trace is reported with this exception.
		super(e);
	}
	
	/**
	 * @param msg The exception message.
	 */
	public FetcherException(String msg) {
		super(msg);
	}

}
