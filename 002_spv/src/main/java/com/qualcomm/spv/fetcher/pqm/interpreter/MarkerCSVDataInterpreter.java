package com.qualcomm.spv.fetcher.pqm.interpreter;

import com.qualcomm.spv.common.csv.CSVWriter;
import com.qualcomm.spv.fetcher.pqm.point.DataPoint;
import com.qualcomm.spv.fetcher.pqm.point.MarkerPoint;

import java.io.IOException;

/**
 * MarkerCSVDataInterpreter writes data from {@link MarkerBuffer} to a file 
 * in CSV format, by putting the marker value and its message into a CSVWriter's
 * buffer as two columns.
 * 
 */
public class MarkerCSVDataInterpreter implements CSVDataInterpreter {

	/**
	 * Returns the total number of columns in the CSV file to represent full
	 * record. The marker buffer has two values besides timestamp, so two
	 * columns are required to describe the data.
	 * 
	 * @return int
	 */
	@Override
	public int getColumnCount() {
		// This must equal the number of fields writeCSV writes on both paths: value then message,
		// or two empty fields.
		return 2;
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
			final MarkerPoint point = (MarkerPoint) entry;
			// Value comes before message, the same order MarkerDataIterator reads back as columns
			// 1 and 2.
			csvWriter.writeField(point.y);
			csvWriter.writeField(point.m);
		} else {
			// One empty field per column for a null entry keeps the row width at getColumnCount.
			csvWriter.writeField("", true);
			csvWriter.writeField("", true);
		}

	}
}
