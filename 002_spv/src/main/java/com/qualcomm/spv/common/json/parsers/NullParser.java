package com.qualcomm.spv.common.json.parsers;

import com.qualcomm.spv.common.json.ExtendedJsonState;
import com.qualcomm.spv.common.json.JsonType;
import com.qualcomm.spv.common.json.exceptions.JsonSyntaxException;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

/**
 *
 * This class will parse the unquoted characters "null" in the stream.
 *
 * Two usual occurrences:
 * "greeting": null            -> means proper input stream has reached null here
 * "greeting": "null"          -> StringParser has one thing to interpret, object
 *
 */
public class NullParser implements IParser {

    /**
     * Each state names the next letter expected; NEED_L2 is the second 'l'. A literal split across
     * reads resumes where it stopped.
     */
    private enum LocalState {
        NEW,
        NEED_U,
        NEED_L,
        NEED_L2,
        DONE
    }

    private LocalState state = LocalState.NEW;


    /**
     * This implementation couldBeDone returns true once the whole literal
     * "null" has been read from the stream.
     * @return true if it is done, otherwise returns false (more input needs to be
     * supplied via processInput).
     */
    @Override
    public boolean couldBeDone() {
        return state == LocalState.DONE;
    }


     @Override
    public JsonType getParserType() {
        return JsonType.NULL;
    }


     /**
      * This implementation of getValue always returns null.
      * @return null.
      */
     @Override
     public Object getValue() {
         // Returns null in every state, so only the processInput status or couldBeDone tells a
         // finished literal from a pending one.
         return null;
     }


     /**
     * This implementation takes input for a string of characters.
     * @return FINISHED once "null" was read, READY if more input is needed.
     * @throws JsonSyntaxException  if there was a parse issue.
     */
     @Override
     public ParserStatus processInput(Reader reader, ExtendedJsonState result) throws JsonSyntaxException, IOException {
         char ch;
         int ret;

         // A finished parser reads nothing, leaving the following character for the caller.
         if (state == LocalState.DONE)
            return ParserStatus.FINISHED;

         while (true) {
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

                // Input ending mid-literal, e.g. after "nu", returns READY with the state kept.
                if (ret == -1)
                    return ParserStatus.READY;

                ch = (char)ret;
            }

            switch (state) {
                case NEW:
                    // Only 'n' may come first; whitespace is rejected, so callers skip it before
                    // choosing this parser.
                    if (ch == 'n')
                        state = LocalState.NEED_U;
                    else
                        throw new JsonSyntaxException("Expected 'n', got '" + ch + "'");
                    break;
                case NEED_U:
                    if (ch != 'u')
                        throw new JsonSyntaxException("Expected 'u', got '" + ch + "'");
                    state = LocalState.NEED_L;
                    break;
                case NEED_L:
                    if (ch != 'l')
                        throw new JsonSyntaxException("Expected 'l', got '" + ch + "'");
                    state = LocalState.NEED_L2;
                    break;
                case NEED_L2:
                    if (ch != 'l')
                        throw new JsonSyntaxException("Expected 'l', got '" + ch + "'");
                    state = LocalState.DONE;
                    // Returns on the second 'l' without reading ahead, so no character is left
                    // over.
                    return ParserStatus.FINISHED;
                default:
                    throw new JsonSyntaxException("Unexpected parsing state");
            }
         }
     }


     /**
     * This implementation resets the object to be used again, in the case that
     * the previous object was completed successfully. The state is
     * re-initialized.
     */
     @Override
     public void resetParser() {
         // There is no value to clear; only the state restarts.
         state = LocalState.NEW;
     }
}
