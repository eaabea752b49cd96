package com.qualcomm.spv.fetcher.exceptions;

/**
 * Exception thrown when a sequence error occurs.
 */
public class SequenceException extends FetcherException {
	
	private static final long serialVersionUID = 786572315035999007L;

	/**
	 * @param message exception message
	 */
	public SequenceException(String message) {
		// Carries only a message; no cause is recorded for sequence errors.
		super(message);
		
	}

}
