package com.qualcomm.spv.common.json.exceptions;

/**
 *
 * This class is the base exception class of Json exceptions.
 *
 */
public class JsonException extends Exception {

	/**
	 * This is the exception's unique ID, required by Java.
	 */
    private static final long serialVersionUID = -6732003605090569071L;


    /**
     * This constructor creates a JSON exception literally based off of another
     * exception.
     * @param exc is the exception to base this new one off of.
     */
    public JsonException(Exception exc) {
        // The given exception becomes the cause, so its message and stack trace travel with this
        // one.
        super(exc);
    }


    /**
    * This constructor will create a Json Exception with a preset message string.
    * @param msg is the message to send to the super Exception class.
    */
    public JsonException(String msg) {
        super(msg);
    }
}
