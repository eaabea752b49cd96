package com.qualcomm.spv.common.json.exceptions;

/**
 *
 * This class is a more specific Json Exception class relating to syntax errors
 * of data structures.
 *
 */
public class JsonSyntaxException extends JsonException {

	/**
	 * This is a class identifier used internally by Java.
	 */
    private static final long serialVersionUID = 1500966088087717187L;


    /**
     * This constructor will create a Json Exception with a preset message string.
     * @param message is the string to define the type of decode error.
     */
    public JsonSyntaxException(String message) {
        // The parsers throw this on an unexpected character, naming that character in the message.
        super(message);
    }
}
