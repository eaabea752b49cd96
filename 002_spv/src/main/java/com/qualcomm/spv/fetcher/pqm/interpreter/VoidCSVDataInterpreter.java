package com.qualcomm.spv.fetcher.pqm.interpreter;

import com.qualcomm.spv.common.csv.CSVWriter;
import com.qualcomm.spv.fetcher.pqm.point.DataPoint;

import java.io.IOException;

/**
 * VoidCSVDataInterpreter handles void data, which has no value besides the
 * timestamp, so nothing is written for it.
 * 
 */
public class VoidCSVDataInterpreter implements CSVDataInterpreter {

	/**
	 * Returns the total number of columns in the CSV file to represent full
	 * record. Void data has no value besides timestamp, so no column is
	 * required to describe the data.
	 * 
	 * @return int
	 */
	@Override
	public int getColumnCount() {
		// This must stay 0 because writeCSV writes no field, even for a null entry. Any other
		// count would make a caller expect columns that are never written.
		return 0;
	}
	
	/**
	 * Writes a single {@code DataPoint} to the input {@code CSVWriter} with optional specifier for precision.
	 * 
	 * @PARAM entry
	 * 			the {@code DatatPoint} to be written to {@code CSVWriter}
	 * @PARAM csvWriter
	 * 			the {@code CSVWriter} to which the data to be written
	 * @PARAM precision
	 * 			the precision, an optional specifier of values provided by a {@code DoubleBuffer}, or other subclasses.
	 * @THROWS IOException
	 * 			throws if csvWriter has any issue in writing to the underlying stream
	 */
	@Override
	public void writeCSV(DataPoint entry, CSVWriter csvWriter, int precision)
			throws IOException {
		// nothing to perform for void data
	}
}
