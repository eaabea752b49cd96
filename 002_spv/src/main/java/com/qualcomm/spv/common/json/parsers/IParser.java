package com.qualcomm.spv.common.json.parsers;

import com.qualcomm.spv.common.json.ExtendedJsonState;
import com.qualcomm.spv.common.json.JsonType;
import com.qualcomm.spv.common.json.exceptions.JsonSyntaxException;

import java.io.IOException;
import java.io.Reader;

/**
* This interface declares key functions that needs to exist in a parser class.
* This is the meta-class available under which all data type parsers exist under.
*/
public interface IParser {

    /**
     * This method checks the quick check for the parsers to decide if the
     * parser is in a fully done state, or if it incomplete and need to collect
     * more input data. If the object is in a fully done state, it can be closed
     * or submitted to the application for use.
     *
     * @return true if it is done, otherwise returns false (more input needs to be
     * supplied via processInput).
     */
    boolean couldBeDone();


    /**
     * This method returns the JsonType that this class describes.
     *
     * @return an Enum of JsonType that relates to this parser and its class.
     */
    JsonType getParserType();


    /**
     * This function returns the value found and stored in the current parser.
     * If no values have been found, it will return null.
     *
     * @return the value if found, or null if it contains no value.
     */
    Object getValue();


    /**
     * This function will take input for partial buffers where it reads until
     * it finishes the data type to be read. After finishing its
     * interpretation it will need to interpret the value within the
     * parser itself and prepare it for the getter method (getValue()).
     *
     * @param reader is the stream reference to gather input data from.
     * @param result is a state flags object to holding MISC states between buffers.
     * @return an enumerated status of the progress by the function, stating if it is
     * waiting for data or finished.
     * @throws JsonSyntaxException if there was a syntax failure in the stream.
     * @throws IOException if the data read operation fails.
     */
    ParserStatus processInput(Reader reader, ExtendedJsonState result) throws JsonSyntaxException, IOException;


    /**
     * This method resets any current parser object, in the case that the
     * previous object was completed successfully. The state is re-initialized.
     */
    void resetParser();

}
