package com.qualcomm.spv.fetcher.pqm.interpreter;

import com.qualcomm.spv.common.csv.CSVWriter;
import com.qualcomm.spv.fetcher.pqm.point.DataPoint;

import java.io.IOException;

/**
 * CSVDataInterpreter is a public interface that provides the basic functionality of writing
 * different types of data from {@link DataBuffer} to a file in CSV format.
 * 
 */

public interface CSVDataInterpreter {

	/**
	 * Returns the number of columns required to represent a single {@code DataPoint}.
	 * For instance, a {@code DoubleBuffer} requires one column to represent its {@code DoublePoint}.
	 * 
	 * @return int
	 */
	public int getColumnCount();	
	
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
	public void writeCSV(DataPoint entry, CSVWriter csvWriter, int precision) throws IOException;
}
