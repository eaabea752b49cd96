package com.qualcomm.spv.common.json.parsers;

/**
 * The parser status
 */
public enum ParserStatus{
	/**
	 * State is kept; call processInput again with more input to continue.
	 */
	READY,    // waiting for more input, more data needed
	FINISHED; // the parser has finished processing
}
