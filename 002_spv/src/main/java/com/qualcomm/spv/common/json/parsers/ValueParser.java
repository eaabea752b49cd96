package com.qualcomm.spv.common.json.parsers;

import com.qualcomm.spv.common.json.ExtendedJsonState;
import com.qualcomm.spv.common.json.JsonType;
import com.qualcomm.spv.common.json.exceptions.JsonSyntaxException;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

/**
 * Top level JSON parser. Determines the type of a parser and calls that parser.
 */
public class ValueParser extends LocalParserStore implements IParser {
	private enum LocalState {
		/**
		 * Empty loop processing
		 */
		NEW,
		/**
		 * A new object is being parsed.
		 */
		IN_VALUE,
		/**
		 * Done processing the current JSON object.
		 */
		DONE
	}

	/**
	 * Completion is decided entirely by the child parser chosen for the value.
	 */
	public boolean couldBeDone(){
		return activeParser != null && activeParser.couldBeDone();
	}

	public JsonType getParserType(){
		return JsonType.OBJECT;
	}

	public Object getValue(){
		// Null until a character has selected a parser.
		return activeParser != null ? activeParser.getValue() : null;
	}

	/**
	 * The first character that selects a parser decides the value's type. That parser then handles
	 * everything up to the end of that value.
	 */
	public ParserStatus processInput(Reader reader, ExtendedJsonState result) throws JsonSyntaxException, IOException {
		char currentChar;
		int bufferValue;

		if(state == LocalState.DONE){
			return ParserStatus.FINISHED;
		}

		while(true){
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
				activeParser = getParser(currentChar);

				// No parser for this character, so it is skipped.
				if(activeParser == null){
					continue;
				}

				state = LocalState.IN_VALUE;
				break;

			case IN_VALUE:
				// On a resumed call the chosen parser is still mid-value, so the character goes
				// straight to it.
				break;

			default:
				throw new JsonSyntaxException("Unexpected parsing state");
			}

			// Push the character back so the child parser sees the character that selected it.
			result.setLeftOverChar(currentChar);

			// Stays IN_VALUE so the next call resumes the same child.
			if(activeParser.processInput(reader, result) == ParserStatus.READY){
				return ParserStatus.READY;
			}

			/*
			 * Don't continue, just return.
			 * Only support one JSON object, any more must be surrounded
			 * with proper start/stop characters (array, string or object)
			 */
			state = LocalState.DONE;
			return ParserStatus.FINISHED;
		}
	}

	/**
	 * Drops the child, so getValue returns null until a new value starts.
	 */
	public void resetParser(){
		activeParser = null;
		state = LocalState.NEW;
	}

	/** The active parser for this value */
	private IParser activeParser = null;
	/** The internal parsing state */
	private LocalState state = LocalState.NEW;
}
