package com.qualcomm.spv.common.json.parsers;

import com.qualcomm.spv.common.json.ExtendedJsonState;
import com.qualcomm.spv.common.json.JsonType;
import com.qualcomm.spv.common.json.exceptions.JsonSyntaxException;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * JSON object parser.
 */
public class ObjectParser extends LocalParserStore implements IParser {
	/**
	 * The local parsing state
	 */
	private enum LocalState {
		/**
		 * Empty loop processing
		 */
		NEW,
		/**
		 * An opening '{' has been found.
		 */
		STARTED_OBJECT,
		/**
		 * Processing inside the object. Waiting for a comma or closing '}'.
		 */
		IN_OBJECT,
		/**
		 * Waiting for the next key inside the object.
		 */
		NEEDS_KEY,
		/**
		 * Inside a key element.
		 */
		IN_KEY,
		/**
		 * Waiting for the colon to separate a key-value pair.
		 */
		NEEDS_COLON,
		/**
		 * Waiting for the value field of a key-value pair.
		 */
		NEEDS_VALUE,
		/**
		 * Inside a value element.
		 */
		IN_VALUE,
		/**
		 * Done processing the current JSON object.
		 */
		DONE
	}

	/**
	 * True once the closing '}' of the object has been parsed.
	 *
	 * @return True if the object is complete.
	 */
	public boolean couldBeDone(){
		return state == LocalState.DONE;
	}

	public JsonType getParserType(){
		return JsonType.OBJECT;
	}

	/**
	 * Get the value held inside of this object.
	 * @return The held value.
	 */
	public Object getValue(){
		return value;
	}

	/**
	 * Resumable. Returns READY when the reader runs dry part way through, keeping state so the
	 * next call continues where it stopped. Returns FINISHED once the closing '}' has been
	 * consumed.
	 */
	public ParserStatus processInput(Reader reader, ExtendedJsonState result) throws JsonSyntaxException, IOException {
		char currentChar;
		int bufferValue;

		if(state == LocalState.DONE){
			return ParserStatus.FINISHED;
		}

		while(true){
			// A character pushed back through the shared state comes before the reader. It is
			// cleared here so it is consumed only once.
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

				// Running out of input is not an error. The caller supplies more input and calls
				// again.
				if(bufferValue == -1){
					return ParserStatus.READY;
				}

				currentChar = (char)bufferValue;
			}

			switch(state){
			case NEW:
				if(currentChar == ParserConstants.JSON_OBJECT_START){
					state = LocalState.STARTED_OBJECT;
				}
				else if(ParserConstants.JSON_WHITESPACE.indexOf(currentChar) < 0){
					throw new JsonSyntaxException("Expected '{', got '" + currentChar + "'");
				}
				// Whitespace before '{' is skipped; any other character throws.
				continue;

			case STARTED_OBJECT:
				if(currentChar == ParserConstants.JSON_OBJECT_END){
					state = LocalState.DONE;
					return ParserStatus.FINISHED;
				}

				activeParser = getParser(currentChar);

				// A null parser means this character is skipped without error.
				if(activeParser == null){
					continue;
				}

				// Keys must be strings, so only a STRING parser may start one.
				if(activeParser.getParserType() != JsonType.STRING){
					throw new JsonSyntaxException("Expected key or '}'. got '" + currentChar + "'");
				}

				state = LocalState.IN_KEY;
				// Breaking out of the switch leads to the hand-off below, which pushes this
				// character back so the child parser also sees its own opening character.
				break;

			case IN_KEY:
				// On a resumed call the key parser is still mid-token, so the character goes
				// straight to it.
				break;

			case IN_OBJECT:
				if(currentChar == ParserConstants.JSON_OBJECT_END){
					state = LocalState.DONE;
					return ParserStatus.FINISHED;
				}

				if(currentChar == ParserConstants.JSON_COMMA){
					state = LocalState.NEEDS_KEY;
					continue;
				}

				if(ParserConstants.JSON_WHITESPACE.indexOf(currentChar) < 0){
					throw new JsonSyntaxException("Expected ',' or '}', got '" + currentChar + "'");
				}

				continue;

			case NEEDS_COLON:
				if(currentChar == ParserConstants.JSON_COLON){
					state = LocalState.NEEDS_VALUE;
				}
				else if(ParserConstants.JSON_WHITESPACE.indexOf(currentChar) < 0){
					throw new JsonSyntaxException("Expected ':', got '" + currentChar + "'");
				}

				continue;

			case NEEDS_KEY:
				activeParser = getParser(currentChar);

				if(activeParser == null){
					continue;
				}
				else if(activeParser.getParserType() != JsonType.STRING){
					throw new JsonSyntaxException("Expected key. got '" + currentChar + "'");
				}

				state = LocalState.IN_KEY;
				break;

			case NEEDS_VALUE:
				activeParser = getParser(currentChar);

				if(activeParser == null){
					continue;
				}

				// Falls through into IN_VALUE on purpose.
				state = LocalState.IN_VALUE;

			case IN_VALUE:
				break;

			default:
				throw new JsonSyntaxException("Unexpected parsing state");
			}

			// Hand the current character to the child parser through the shared state.
			result.setLeftOverChar(currentChar);

			// The child ran out of input. State stays IN_KEY or IN_VALUE so the next call resumes
			// that child.
			if(activeParser.processInput(reader, result) == ParserStatus.READY){
				return ParserStatus.READY;
			}

			if(state == LocalState.IN_KEY){
				// Only a STRING parser can be active in IN_KEY, so the value is a String.
				pendingKey = (String)activeParser.getValue();
				state = LocalState.NEEDS_COLON;
			}

			else{
				// A repeated key replaces the earlier value in the map.
				value.put(pendingKey, activeParser.getValue());
				state = LocalState.IN_OBJECT;
			}
		}
	}

	/**
	 * A new map is made rather than clearing the old one, so a map returned earlier by getValue is
	 * left intact.
	 */
	public void resetParser(){
		value = new HashMap<String, Object>();
		state = LocalState.NEW;
	}

	/** The active parser for key or value */
	private IParser activeParser = null;
	/** The internal state of the parser */
	private LocalState state = LocalState.NEW;
	/** Buffer for holding a new key until the colon and associated value are found  */
	private String pendingKey;
	/** The object being held, a map of strings to Objects */
	private Map<String, Object> value = new HashMap<String, Object>();
}
