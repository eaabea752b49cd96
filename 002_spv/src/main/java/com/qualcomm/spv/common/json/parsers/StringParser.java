/*
 * Reads one double-quoted JSON string from a Reader, turning escape sequences into the characters
 * they stand for and collecting the text in a buffer. A state machine moves from waiting for the
 * opening quote, through plain text, backslash escapes and four-digit hex escapes, to done. All
 * progress lives in fields, so processInput can stop when input runs out and continue on a later
 * call; resetParser must be called before parsing another string.
 */
package com.qualcomm.spv.common.json.parsers;

import com.qualcomm.spv.common.json.ExtendedJsonState;
import com.qualcomm.spv.common.json.JsonType;
import com.qualcomm.spv.common.json.exceptions.JsonSyntaxException;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

/**
 * JSON string parser.
 */
public class StringParser implements IParser {

	/**
	 * Internal state of the string parser.
	 */
	private enum LocalState {
		/**
		 * Waiting for the opening quote of a JSON string.
		 */
		NEW,
		/**
		 * We are in the string.
		 */
		IN_STRING,
		/**
		 * We found a character escape.
		 */
		ESCAPE,
		/**
		 * Processing a unicode character.
		 */
		UNICODE,
		/**
		 * Done with the current string.
		 */
		DONE
		}

	/**
	 * True only after the closing quote has been consumed.
	 */
	public boolean couldBeDone(){
		return state == LocalState.DONE;
	}

	public JsonType getParserType(){
		return JsonType.STRING;
	}

	/**
	 * Builds a new String from the buffer on each call; before DONE it gives the text read so far.
	 */
	public Object getValue(){
		return value.toString();
	}

	/**
	 * Returns READY when the reader is exhausted, keeping state, buffer and hex progress in fields
	 * so the next call resumes mid-string.
	 */
	public ParserStatus processInput(Reader reader, ExtendedJsonState result) throws JsonSyntaxException, IOException {
		char currentChar;
		int bufferValue;

		if(state == LocalState.DONE){
			return ParserStatus.FINISHED;
		}

		while(true){
			// A caller such as ObjectParser stores the character that picked this parser as the
			// leftover; it is consumed here and cleared so it is not read twice.
			if(result.getLeftOverChar() != ExtendedJsonState.NO_CHAR){
				currentChar = (char)result.getLeftOverChar();
				result.setLeftOverChar(ExtendedJsonState.NO_CHAR);
			}

			else{
				try {
					bufferValue = reader.read();
				}
				catch(EOFException e){
					bufferValue = -1;
				}

				if(bufferValue == -1){
					return ParserStatus.READY;
				}

				currentChar = (char)bufferValue;
			}

			switch(state){
			case NEW:
				if(currentChar == ParserConstants.JSON_QUOTE){
					state = LocalState.IN_STRING;
				}
				else if(ParserConstants.JSON_WHITESPACE.indexOf(currentChar) < 0){
					throw new JsonSyntaxException("Expected '\"', got '" + currentChar + "'");
				}
				continue;

			case IN_STRING:
				// Nothing past the closing quote is read, so the caller's next read starts right
				// after the string.
				if(currentChar == ParserConstants.JSON_QUOTE){
					state = LocalState.DONE;
					return ParserStatus.FINISHED;
				}

				// The backslash itself is never appended; the next character decides what is
				// added.
				if(currentChar == ParserConstants.JSON_STRING_ESCAPE){
					state = LocalState.ESCAPE;
				}
				else{
					value.append(currentChar);
				}

				continue;

			case ESCAPE:
				switch(currentChar){
				case ParserConstants.JSON_QUOTE:
					value.append('"');
					break;
				case ParserConstants.JSON_BACKSPACE:
					value.append('\b');
					break;
				case ParserConstants.JSON_FORMFEED:
					value.append('\f');
					break;
				case ParserConstants.JSON_NEWLINE:
					value.append('\n');
					break;
				case ParserConstants.JSON_CARRIAGE_RETURN:
					value.append('\r');
					break;
				case ParserConstants.JSON_TAB:
					value.append('\t');
					break;
				case ParserConstants.JSON_UNICODE:
					state = LocalState.UNICODE;
					unicodeValue = 0;
					unicodeCount = 0;
					// continue skips the return to IN_STRING below, so the following characters go
					// to the hex state.
					continue;
				case ParserConstants.JSON_SOLIDUS:
					value.append('/');
					break;
				case ParserConstants.JSON_STRING_ESCAPE:
					value.append('\\');
					break;
				default:
					throw new JsonSyntaxException("Expected escaped value (\\), got '" + currentChar + "'");
				}

				state = LocalState.IN_STRING;
				continue;

			case UNICODE:
				unicodeCount++;
				// Each digit shifts the total left four bits before adding its value: digits 0, 0,
				// e, 9 give 0, 0, 0xE, then 0xE9.
				unicodeValue <<= 4;

				if(currentChar >= '0' && currentChar <= '9'){
					unicodeValue |= (currentChar - '0');
				}
				else if(currentChar >= 'A' && currentChar <= 'F'){
					unicodeValue |= (currentChar - 'A' + 10);
				}
				else if(currentChar >= 'a' && currentChar <= 'f'){
					unicodeValue |= (currentChar - 'a' + 10);
				}
				else{
					throw new JsonSyntaxException("Expected hexidecimal value, got '" + currentChar + "'");
				}

				// After the fourth digit one UTF-16 char is appended; the count and value were
				// zeroed when 'u' was seen.
				if(unicodeCount == 4){
					value.append((char)unicodeValue);
					state = LocalState.IN_STRING;
				}

				continue;

			default:
				throw new JsonSyntaxException("Unexpected parsing state");
			}
		}
	}

	public void resetParser(){
		// The hex counters are not cleared here because every new hex escape zeroes them.
		value.setLength(0);
		state = LocalState.NEW;
	}

	/** The internal state of the parser */
	private LocalState state = LocalState.NEW;
	/** Temporary string buffer */
	private StringBuffer value = new StringBuffer();
	/** Variables for unicode handling */
	private int unicodeValue = 0;
	private int unicodeCount = 0;
}
