package com.qualcomm.spv.common.json.parsers;

import com.qualcomm.spv.common.json.ExtendedJsonState;
import com.qualcomm.spv.common.json.JsonType;
import com.qualcomm.spv.common.json.exceptions.JsonSyntaxException;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Incremental parser for a JSON array. It may be fed over several calls: when input runs out it
 * returns READY and resumes from its saved state next time. Each instance has its own parser
 * store, so a nested array gets a separate ArrayParser.
 */
public class ArrayParser extends LocalParserStore implements IParser {

    private enum LocalState {
	    NEW,
	    STARTED_ARRAY,
	    IN_ARRAY,
	    NEEDS_VALUE,
	    IN_VALUE,
	    DONE
    }


    /**
     * Kept across calls so an element split between reads resumes in the same parser.
     */
    private IParser activeParser = null;
    private LocalState state = LocalState.NEW;
    private Collection<Object> value = new ArrayList<Object>();


    /**
     * This implementation couldBeDone returns true if it is at the end of the
     * collection, this is when it has reached the character ']' in the stream.
     * @return true if it is done, otherwise returns false (more input needs to be
     * supplied via processInput).
     */
    @Override
    public boolean couldBeDone() {
        return state == LocalState.DONE;
    }


    @Override
    public JsonType getParserType() {
        return JsonType.ARRAY;
    }


    /**
     * This implementation of getValue will return the collection of values
     * parsed so far.
     * @return the value of the type in the parser.
     */
    @Override
    public Object getValue() {
        return value;
    }


    /**
     * This implementation of processInput checks the stream data for specific
     * values, otherwise returning READY if it was unable to complete the operation
     * (because it lacks the information). This implementation related to arrays
     * first looks for [, followed by an item/ way to determine the item (via
     * its parser) and then an end of item ]. The function should only return
     * FINISHED when it reaches the end of the array (the ']' character). After
     * reaching the end, then this object is done and all future operations are
     * to simply return FINISHED. This is initialized
     * via putting this object in the NEW parser state.
     * @return FINISHED when it has reached the end of the array, READY until then.
     * @throws IOException if the character operation fails. 
     */
    @Override
    public ParserStatus processInput(Reader reader, ExtendedJsonState result)
            throws JsonSyntaxException, IOException {
        char ch;
        int ret;

        // A finished parser reads nothing, so the character after ']' is left for the caller.
        if (state == LocalState.DONE)
            return ParserStatus.FINISHED;

        while (true) {
            // A character pushed back by an element parser, or by this parser for its element, is
            // used before reading more.
            if (result.getLeftOverChar() != ExtendedJsonState.NO_CHAR) {
                ch = (char)result.getLeftOverChar();
                result.setLeftOverChar(ExtendedJsonState.NO_CHAR);
            }
            else {
                try {
                    ret = reader.read();
                }
                catch (EOFException eof) {
                    ret = -1; // Some readers throw an EOF exception at the end of the stream, so this handles it.
                }
				
                // Running out of input is not an error; state is kept for the next call.
                if (ret == -1)
                    return ParserStatus.READY;

                ch = (char)ret;
            }

            switch (state) {
                case NEW:
			        if (ch == '[')
                        state = LocalState.STARTED_ARRAY;
                    else if (" \t\r\n".indexOf(ch) < 0)
                        throw new JsonSyntaxException("Expected '[', got '" + ch + "'");
                    continue;
                case STARTED_ARRAY:
                    if (ch == ']') {
                        state = LocalState.DONE;
                        return ParserStatus.FINISHED;
                    }
                    else if ((activeParser = getParser(ch)) != null) {
                        state = LocalState.IN_VALUE;	
                        // The value's first character is pushed back so the element parser reads
                        // it too.
                        result.setLeftOverChar(ch);
                    }
                    continue;
                case IN_ARRAY:
                    if (ch == ']') {
                        state = LocalState.DONE;
                        return ParserStatus.FINISHED;
                    }
                    else if (ch == ',')
                        state = LocalState.NEEDS_VALUE;
                    else if (" \t\r\n".indexOf(ch) < 0)
                        throw new JsonSyntaxException("Expected ',' or ']', got '" + ch + "'");
                    continue;
                // After ',' a ']' reaches getParser and throws, so a trailing comma is rejected.
                case NEEDS_VALUE:
                    if ((activeParser = getParser(ch)) == null)
                        continue;
                    // Falls through into IN_VALUE to start the new element at once.
                    state = LocalState.IN_VALUE;
                case IN_VALUE:
                    result.setLeftOverChar(ch);
                    if (activeParser.processInput(reader, result) == ParserStatus.READY)
                        return ParserStatus.READY;
                    state = LocalState.IN_ARRAY;
                    // A number only ends on the next character, which it leaves as the left-over
                    // char; IN_ARRAY then reads it, e.g. the ',' in [1,2].
                    value.add(activeParser.getValue());
                    continue;
		        default:
                    throw new JsonSyntaxException("Unexpected parsing state");
            }
        }
    }


    /**
     * This implementation resets the object to be used again, in the case that
     * the previous object was completed successfully. The old value is
     * orphanned/destroyed and the state is re-initialized.
     */
    @Override
    public void resetParser() {
        // A new list rather than clear(), since the old list may already be held in an enclosing
        // value.
        value = new ArrayList<Object>();
        state = LocalState.NEW;
    }
}
