package com.qualcomm.spv.common.json.parsers;

import com.qualcomm.spv.common.json.ExtendedJsonState;
import com.qualcomm.spv.common.json.JsonType;
import com.qualcomm.spv.common.json.exceptions.JsonSyntaxException;

import java.io.EOFException;
import java.io.IOException;
import java.io.Reader;

/**
 * Incremental parser for a JSON number. Characters collect in buffer and are converted at the end:
 * no '.' and no exponent gives a Long, anything else a Double. E.g. "-12" gives Long -12, "1.5e3"
 * gives Double 1500.0.
 */
public class NumberParser implements IParser {

    /*
    * This is the current order of the enum list if this helps.
    * 1: NEW,
    * 2: IS_NEGATIVE,
    * 3: INTEGER_PART,
    * 4: DECIMAL,
    * 5: FRACTIONAL_PART,
    * 6: EXPONENT,
    * 7: SIGNED_EXPONENT,
    * 8: EXPONENT_PART,
    * 9: DONE
    */
    private enum LocalState {
        /**
         * Only INTEGER_PART, FRACTIONAL_PART and EXPONENT_PART hold a complete number;
         * IS_NEGATIVE, DECIMAL, EXPONENT and SIGNED_EXPONENT still need a digit.
         */
        NEW,
        IS_NEGATIVE,
        INTEGER_PART,
        DECIMAL,
        FRACTIONAL_PART,
        EXPONENT,
        SIGNED_EXPONENT,
        EXPONENT_PART,
        DONE
    }


    /**
     * Raw text of the number so far, sign and exponent letter included, e.g. "-0.5E+2".
     */
    private StringBuffer buffer = new StringBuffer();
    private LocalState state = LocalState.NEW;
    private Number value = null;


    /**
     * This implementation couldBeDone returns true if it is at the end of the
     * number, this is when it has reached the character after the end of
     * the number in the stream. But, since numbers might not have a terminating
     * character, then INTEGER_PART, FRACTIONAL_PART and EXPONENT_PART will be
     * true for couldBeDone.
     * @return true if it is done, otherwise returns false (more input needs to be
     * supplied via processInput).
     */
     @Override
     public boolean couldBeDone() {
         // A number has no closing character, so at end of input these states let the caller
         // accept it and getValue convert the buffer.
         return state == LocalState.DONE ||
				state == LocalState.INTEGER_PART ||
				state == LocalState.FRACTIONAL_PART ||
				state == LocalState.EXPONENT_PART;
     }


     @Override
     public JsonType getParserType() {
         return JsonType.NUMBER;
     }


     /**
      * This implementation of getValue will return the value in the parser,
      * if one exists. If a proper value hasn't been reached and is still in the
      * work-in-progress state, then it will return null.
      * @return the value of the type in the parser.
      */
     @Override
     public Object getValue() {
         if (state == LocalState.DONE)
			return value;

	     if (state == LocalState.INTEGER_PART) {
			try {
				// Converts a number that ended with the input, e.g. a lone "42". Text beyond the
				// long range returns 0 and leaves the state unchanged.
				value = Long.valueOf(buffer.toString());
			}
			catch (NumberFormatException nfe) {
				return 0L;
			}
			
			// DONE caches value, so later calls return it without converting again.
			state = LocalState.DONE;

			return value;
		 }

         if (state == LocalState.FRACTIONAL_PART || state == LocalState.EXPONENT_PART) {
			try {
				// Returns 0.0 if conversion fails, leaving the state unchanged.
				value = Double.valueOf(buffer.toString());
			}
			catch (NumberFormatException nfe) {
				return 0d;
			}

			state = LocalState.DONE;

			return value;
		 }

         return null; // the buffer does not hold a complete number yet
     }


     /**
     * This implementation of processInput will take input for a string of
     * characters. This numerical parser will handle any type of number after it
     * has identified the string as a number, across several processInput
     * attempts, governed by a state machine to remember what number type was
     * partially completed in buffers.
     * A properly formatted number breaks down to: (the optional below = "[]")
     * [-] integer [. fraction] [e|E [+|-] exponent]
     * The number ends at the first character that cannot continue it; that
     * character is handed back as the left over char.
     * @param reader is the stream to read from.
     * @return FINISHED once the number is complete, READY if more input is needed.
     * @throws JsonSyntaxException  if there was a parse issue.
     * @throws IOException if the data read operation fails.
     */
     @Override
     public ParserStatus processInput(Reader reader, ExtendedJsonState result) throws JsonSyntaxException, IOException {
         char ch;
         int ret;

         // A finished parser reads nothing, so a second call never swallows a character.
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

                // End of input keeps buffer and state, so "12" then "3," over two calls yield 123.
                if (ret == -1)
                    return ParserStatus.READY;

                ch = (char)ret;
            }

            switch (state) {
			    case NEW: // integer part or "negative_number"
                    if (ch >= '0' && ch <= '9') {
                        buffer.append(ch);
                        state = LocalState.INTEGER_PART;
                    }
                    else if (ch == '-') {
                        buffer.append(ch);
                        state = LocalState.IS_NEGATIVE;
                    }
                    else
                        throw new JsonSyntaxException("Expected '-' or digit, got '" + ch + "'");
                    break;
                case IS_NEGATIVE: // the integer after a negative
                    if (ch >= '0' && ch <= '9') {
                        buffer.append(ch);
                        state = LocalState.INTEGER_PART;
                    }
                    else
                        throw new JsonSyntaxException("Expected digit, got '" + ch + "'");
                    break;
			    case INTEGER_PART: // Collects digits, '.' or 'e', terminates at any other char
                    if (ch >= '0' && ch <= '9')
                        buffer.append(ch);
                    else if (ch == '.') {
                        buffer.append(ch);
                        state = LocalState.DECIMAL;
                    }
                    else if (ch == 'e' || ch == 'E') {
                        buffer.append(ch);
                        state = LocalState.EXPONENT;
                    }
                    else { // Any other char ends the number
                        try {
                            // Digits beyond the long range, e.g. 9223372036854775808, throw here;
                            // they are not retried as a Double.
                            value = Long.valueOf(buffer.toString());
                        }
                        catch (NumberFormatException nfe) {
                            throw new JsonSyntaxException("Cannot parse number " + buffer.toString());
                        }

                        state = LocalState.DONE;
                        // The character that ended the number is not part of it; it is handed back
                        // so the caller sees it, e.g. the ',' after 12 in [12,3].
                        result.setLeftOverChar(ch);

                        return ParserStatus.FINISHED;
			        }
                    break;
			    case DECIMAL:
                    // At least one digit must follow '.', so "1." followed by anything else, or
                    // "1.e5", throws.
                    if (ch >= '0' && ch <= '9') {
                        buffer.append(ch);
				        state = LocalState.FRACTIONAL_PART;
				    }
					else
						throw new JsonSyntaxException("Expected digit, got '" + ch + "'");
                    break;
			    case FRACTIONAL_PART: // Collects digits up to terminating char (success) or E (to exponent)
                    if (ch >= '0' && ch <= '9')
                        buffer.append(ch);
                    else if (ch == 'e' || ch == 'E') {
                        buffer.append(ch);
                        state = LocalState.EXPONENT;
					}
				    else { // Any other char ends the number
                        try {
                            value = Double.valueOf(buffer.toString());
                        }
                        catch (NumberFormatException nfe) {
                            throw new JsonSyntaxException("Cannot parse number " + buffer.toString());
                        }

                        state = LocalState.DONE;
                        // Same hand-back of the ending character as for integers.
                        result.setLeftOverChar(ch);

                        return ParserStatus.FINISHED;
                    }
				    break;
			    case EXPONENT: // Only sign or digit after e
				    if (ch >= '0' && ch <= '9') {
                        buffer.append(ch);
                        state = LocalState.EXPONENT_PART;
				    }
                    else if (ch == '-' || ch == '+') {
					    buffer.append(ch);
                        state = LocalState.SIGNED_EXPONENT;
				    }
					else
						throw new JsonSyntaxException("Expected '-' or digit, got '" + ch + "'");
				    break;
			    case SIGNED_EXPONENT: // Only numeric after +, -
                    // A sign needs a digit after it, so "1e+" followed by a non-digit throws.
                    if (ch >= '0' && ch <= '9') {
                        buffer.append(ch);
                        state = LocalState.EXPONENT_PART;
                    }
					else
						throw new JsonSyntaxException("Expected digit, got '" + ch + "'");
                    break;
			    case EXPONENT_PART: // Collects digits, exit when non-numeric
                    if (ch >= '0' && ch <= '9')
                        buffer.append(ch);
                    else { // Success upon non numeric character
                        try {
                            // Double.valueOf does not fail on a too-large exponent: "1e999" gives
                            // Infinity and "1e-999" gives 0.0.
                            value = Double.valueOf(buffer.toString());
                        }
                        catch (NumberFormatException nfe) {
                            throw new JsonSyntaxException("Cannot parse number " + buffer.toString());
                        }

                        state = LocalState.DONE;
                        result.setLeftOverChar(ch);

                        return ParserStatus.FINISHED;
                    }
					break;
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
         // All three are cleared so the next number starts from an empty buffer and NEW.
         buffer.setLength(0);
         value = null;
         state = LocalState.NEW;
     }


}
