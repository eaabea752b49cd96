package com.qualcomm.spv.fetcher.pqm.interpreter;

import com.qualcomm.spv.common.csv.CSVWriter;
import com.qualcomm.spv.fetcher.pqm.point.DataPoint;
import com.qualcomm.spv.fetcher.pqm.point.StringPoint;

import java.io.IOException;

/**
 * StringCSVDataInterpreter writes data from {@link StringBuffer} to a file 
 * in CSV format, by putting the text of each sample into a CSVWriter's buffer
 * as a single column.
 * 
 */
public class StringCSVDataInterpreter implements CSVDataInterpreter {

	/**
	 * Returns the total number of columns in the CSV file to represent full
	 * record. The string buffer has one value besides timestamp, so only one
	 * column is required to describe the data.
	 * 
	 * @return int
	 */
	@Override
	public int getColumnCount() {
		// This must equal the number of fields writeCSV writes, including the empty one written
		// for a null entry.
		return 1;
	}

	/**
	 * Writes a single {@code DataPoint} to the input {@code CSVWriter} with no specifier
	 * of precision.
	 * 
	 * @PARAM entry
	 * 			the {@code DatatPoint} to be written to {@code CSVWriter}
	 * @PARAM csvWriter
	 * 			the {@code CSVWriter} to which the data to be written
	 * @PARAM precision
	 * 			the precision, an optional command specifier of digits for the given value, represented by a {@code DoubleBuffer}, or other subclasses.
	 * @THROWS IOException
	 * 			throws if csvWriter has any issue in writing to the underlying stream
	 */
	@Override
	public void writeCSV(DataPoint entry, CSVWriter csvWriter, int precision)
			throws IOException {
		if (entry != null) {
			// The entry must be a StringPoint or this cast throws ClassCastException. Precision
			// does not apply to text.
			final StringPoint point = (StringPoint) entry;
			csvWriter.writeField(point.t);
		} else {
			// A null entry writes one empty field so the row keeps its width.
			csvWriter.writeField("", true);
		}

	}
}
