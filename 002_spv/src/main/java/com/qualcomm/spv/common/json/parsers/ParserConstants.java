/*
 * Holds the characters and words the JSON parsers compare input against: structural marks, the
 * letters that may follow a backslash in a string, the whitespace set and the literal words.
 * Whitespace is tested with indexOf on JSON_WHITESPACE, so a character counts as whitespace only
 * if it is one of those four.
 */
package com.qualcomm.spv.common.json.parsers;

public class ParserConstants {
	/** Character constants for json parsing */
	public static final char JSON_OBJECT_START       = '{';
	public static final char JSON_OBJECT_END         = '}';
	public static final char JSON_ARRAY_START        = '[';
	public static final char JSON_ARRAY_END          = ']';
	public static final char JSON_QUOTE              = '"';
	public static final char JSON_COMMA              = ',';
	public static final char JSON_COLON              = ':';

	/** Character constants for strings */
	public static final char JSON_BACKSPACE          = 'b';
	public static final char JSON_FORMFEED           = 'f';
	public static final char JSON_NEWLINE            = 'n';
	public static final char JSON_CARRIAGE_RETURN    = 'r';
	public static final char JSON_TAB                = 't';
	/**
	 * These escape constants are the letter after the backslash, not the control character;
	 * StringParser maps each letter to its character, and 'u' starts a four-digit hex escape.
	 */
	public static final char JSON_UNICODE            = 'u';
	public static final char JSON_SOLIDUS            = '/';
	public static final char JSON_STRING_ESCAPE      = '\\';

	/** String constants for whitespace */
	public static final String JSON_WHITESPACE       = " \t\r\n";

	/** String constants for boolean and null values  */
	public static final String JSON_TRUE             = "true";
	public static final String JSON_FALSE            = "false";
	public static final String JSON_NULL             = "null";
}
