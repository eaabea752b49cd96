package com.qualcomm.spv.fetcher.pqm.interpreter;

import com.qualcomm.spv.common.csv.CSVWriter;
import com.qualcomm.spv.fetcher.pqm.point.DataPoint;
import com.qualcomm.spv.fetcher.pqm.point.DecimalPoint;

import java.io.IOException;

/**
 * DecimalCSVDataInterpreter writes data from {@link DecimalBuffer} to a file in CSV format
 * by writing the value of each sample as a single column of sample data.
 * 
 */
public class DecimalCSVDataInterpreter implements CSVDataInterpreter {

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
	 * Writes a single {@code DataPoint} to the input {@code CSVWriter} with optional specifier for precision.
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
		// A null entry still writes one empty field, so the row keeps the single column that
		// getColumnCount reports and later columns stay aligned.
		if (entry != null) {
			// The entry must be a DecimalPoint or this cast throws ClassCastException. Precision
			// is not used for integer values.
			DecimalPoint point = (DecimalPoint) entry;
			csvWriter.writeField(point.y);
		} else {
			csvWriter.writeField("", true);
		}

	}
}
