package com.qualcomm.spv.common.json.parsers;

import com.qualcomm.spv.common.json.exceptions.JsonSyntaxException;

/**
 *
 * This class provides a parser store to persist the parser objects for the
 * specific data types, along with ways to identify what object to use.
 *
 */
public class LocalParserStore {

	/**
	 * This is the reference to the string parser used to interpret char data.
	 */
    private IParser stringParser = null;


    /**
     * This is the reference to the object parser used to interpret Json
     * collection structures and data.
     */
    private IParser objectParser = null;


    /**
     * This is the reference to the array parser used to interpret sequences of
     * objects and data.
     */
    private IParser arrayParser = null;


    /**
     * This is the reference to the number parser used to interpret numbers.
     */
    private IParser numberParser = null;


    /**
     * This is the reference to the Boolean parser used to interpret true or
     * false.
     */
    private IParser booleanParser = null;


    /**
     * This is the reference to the parser used to interpret null.
     */
    private IParser nullParser = null;


    /**
     * This function is a simple switch-case that will return the correct parser
     * object for a certain data type. Whitespace returns null. Then
     * the parsers can use this to identify who is the correct parser for the
     * data type defined and act accordingly. The data type BOOLEAN uses is t or
     * f.
     * @param ch is the character used to look-up in order to find out the
     * required object.
     * @return the IParser object that is the parser required for the read
     * data type, or null for whitespace.
     * @throws JsonSyntaxException  if the type could not be predicted
     */
    public IParser getParser(char ch) throws JsonSyntaxException {
        // The parser is chosen from the first character of a value. Each parser is created on
        // first use, then reused and reset on every lookup, so its value must be taken before the
        // next lookup of the same type.
        switch (ch) {
            case '"':
                if (stringParser == null)
                    stringParser = new StringParser();
                stringParser.resetParser();
                return stringParser;
            case '{':
                if (objectParser == null)
                    objectParser = new ObjectParser();
                objectParser.resetParser();
                return objectParser;
            // This store's own ArrayParser; an ArrayParser asking here for a nested '[' gets a
            // different instance from itself.
            case '[':
                if (arrayParser == null)
                    arrayParser = new ArrayParser();
                arrayParser.resetParser();
                return arrayParser;
            // A number starts with '-' or a digit; '+' or '.' fall to the default and throw.
            case '-':
            case '0':case '1':case '2':case '3':case '4':case '5':case '6':case '7':case '8':case '9':
                if (numberParser == null)
                    numberParser = new NumberParser();
                numberParser.resetParser();
                return numberParser;
            case 't':
            case 'f':
                if (booleanParser == null)
                    booleanParser = new BooleanParser();
                booleanParser.resetParser();
                return booleanParser;
            case 'n':
			    if (nullParser == null)
                    nullParser = new NullParser();
                nullParser.resetParser();
                return nullParser;
            // Null lets callers skip whitespace and look again with the next character.
            case ' ':
            case '\t':
            case '\r':
            case '\n':
                return null;
            default:
                // Structural characters such as ']' or ',' also end up here.
                throw new JsonSyntaxException("Could not predict data type from '" + ch + "'");
        }
    }

    
}
