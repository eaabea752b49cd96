package com.qualcomm.spv.fetcher.pqm.interpreter;

import com.qualcomm.spv.common.csv.CSVWriter;
import com.qualcomm.spv.fetcher.pqm.point.DataPoint;
import com.qualcomm.spv.fetcher.pqm.point.DoublePoint;

import java.io.IOException;

/**
 * DoubleCSVDataInterpreter writes data from {@link DoubleBuffer} to a file in CSV format and puts
 * data into a CSVWriter's buffer with provided precision as a single column of sample data.
 * 
 */
public class DoubleCSVDataInterpreter implements CSVDataInterpreter {

	/**
	 * Returns the total number of columns in the CSV file to represent full
	 * record. For the data type like decimal buffer, double buffer, 
	 * which have one value besides timestamp, only one column is required to describe
	 * the data.
	 * 
	 * @return int
	 */
	@Override
	public int getColumnCount() {
		return 1;
	}
	
	/**
	 * Writes a single {@code DataPoint} to the input {@code CSVWriter} with specifier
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
			// The entry must be a DoublePoint or this cast throws ClassCastException.
			DoublePoint point = (DoublePoint) entry;
			// Of all the interpreters, only this one passes precision on to the writer.
			csvWriter.writeField(point.y, precision);
		} else {
			// A null entry writes one empty field, matching getColumnCount of 1, so the fields
			// that follow in the row stay in their columns.
			csvWriter.writeField("", true);
		}

	}
}
