package com.qualcomm.spv.common.json.parsers;

import com.qualcomm.spv.common.json.ExtendedJsonState;
import com.qualcomm.spv.common.json.JsonType;
import com.qualcomm.spv.common.json.exceptions.JsonSyntaxException;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

/**
* This class is the parser used to parse the strings "true" and "false"
* as a boolean value.
*/
public class BooleanParser implements IParser {

    /**
     * Each state names the next letter expected, so a literal split across reads, e.g. "tr" then
     * "ue", resumes at the right letter.
     */
    private enum LocalState {
        NEW,
        NEED_FALSE_A,
        NEED_FALSE_L,
        NEED_FALSE_S,
        NEED_FALSE_E,
        NEED_TRUE_R,
        NEED_TRUE_U,
        NEED_TRUE_E,
        DONE
    }

    private LocalState state = LocalState.NEW;
    private Boolean value = null;


    /**
     * This implementation couldBeDone returns true once the whole literal
     * "true" or "false" has been read from the stream.
     * @return true if it is done, otherwise returns false (more input needs to be
     * supplied via processInput).
     */
    @Override
    public boolean couldBeDone() {
        return state == LocalState.DONE;
    }

    @Override
    public JsonType getParserType() {
        return JsonType.BOOLEAN;
    }


     /**
      * This implementation of getValue will return the last parsed value,
      * or null if no value has been parsed yet.
      * @return the value of the type in the parser.
      */
     @Override
     public Object getValue() {
         return value;
     }


     /**
     * This implementation takes input for a string of characters.
     * @return FINISHED once "true" or "false" was read, READY if more input is needed.
     * @throws JsonSyntaxException  if there was a parse issue.
     */
     @Override
     public ParserStatus processInput(Reader reader, ExtendedJsonState result) throws JsonSyntaxException, IOException {
         char ch;
         int ret;

         // A finished parser reads nothing, so it never swallows the character after the literal.
         if (state == LocalState.DONE)
            return ParserStatus.FINISHED;

         while (true) {
            // The first letter normally arrives here, pushed back by the caller that chose this
            // parser from it.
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

                // Input ending mid-literal returns READY with the state kept.
                if (ret == -1)
                    return ParserStatus.READY;

                ch = (char)ret;
            }

            switch (state) {
                case NEW:
                    // No whitespace is skipped here; callers skip it before choosing this parser.
                    if (ch == 'f')
                        state = LocalState.NEED_FALSE_A;
                    else if (ch == 't')
                        state = LocalState.NEED_TRUE_R;
                    else
                        throw new JsonSyntaxException("Expected 't' or 'f', got '" + ch + "'");
                    break;
                case NEED_FALSE_A:
                    // Any other letter throws at once, e.g. "fals0" fails on '0'.
                    if (ch != 'a')
                        throw new JsonSyntaxException("Expected 'a', got '" + ch + "'");
                    state = LocalState.NEED_FALSE_L;
                    break;
                case NEED_FALSE_L:
                    if (ch != 'l')
                        throw new JsonSyntaxException("Expected 'l', got '" + ch + "'");
                    state = LocalState.NEED_FALSE_S;
                    break;
                case NEED_FALSE_S:
                    if (ch != 's')
                        throw new JsonSyntaxException("Expected 's', got '" + ch + "'");
                    state = LocalState.NEED_FALSE_E;
                    break;
                case NEED_FALSE_E:
                    if (ch != 'e')
                        throw new JsonSyntaxException("Expected 'e', got '" + ch + "'");
                    state = LocalState.DONE;
                    value = Boolean.FALSE;
                    // Returns on the last letter without reading ahead, so, unlike a number, no
                    // character is left over.
                    return ParserStatus.FINISHED;
                case NEED_TRUE_R:
                    if (ch != 'r')
                        throw new JsonSyntaxException("Expected 'r', got '" + ch + "'");
                    state = LocalState.NEED_TRUE_U;
                    break;
                case NEED_TRUE_U:
                    if (ch != 'u')
                        throw new JsonSyntaxException("Expected 'u', got '" + ch + "'");
                    state = LocalState.NEED_TRUE_E;
                    break;
                case NEED_TRUE_E:
                    if (ch != 'e')
                        throw new JsonSyntaxException("Expected 'e', got '" + ch + "'");
                    state = LocalState.DONE;
                    value = Boolean.TRUE;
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
         // Only the state restarts; value is replaced when the next literal completes.
         state = LocalState.NEW;
     }
}
