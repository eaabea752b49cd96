/*
 * Picks a CSVDataIterator subclass by type name and opens inputFilePath through that subclass's
 * constructor, which skips the file's first two lines before any rows are read.
 */
package com.qualcomm.spv.fetcher.pqm.iterator.csv;

import java.io.FileNotFoundException;

/**
 * CSVDataIteratorFactory returns the csvIterator by dataType and
 * the input csv file path
 * 
 * 
 */

public class CSVDataIteratorFactory {

	public static CSVDataIterator getDataIterator(String dataType, String inputFilePath) throws FileNotFoundException {

		CSVDataIterator dataIterator = null;
		if (dataType.equals("double")) {
			dataIterator = new DoubleDataIterator(inputFilePath);
		} else if (dataType.equals("long")) {
			// "long" and "binary" both go to DecimalDataIterator, which parses the value column
			// with Long.parseLong.
			dataIterator = new DecimalDataIterator(inputFilePath);
		} else if (dataType.equals("binary")) {
			dataIterator = new DecimalDataIterator(inputFilePath);
		} else if (dataType.equals("marker")) {
			dataIterator = new MarkerDataIterator(inputFilePath);
		} else if (dataType.equals("string")) {
			dataIterator = new StringDataIterator(inputFilePath);
		} else if (dataType.equals("void")) {
			dataIterator = new VoidDataIterator(inputFilePath);
		}

		// An unknown type name gives null and opens no file; a missing file throws
		// FileNotFoundException from the constructor.
		return dataIterator;
	}
}
