/*
 * Maps a data type name to a BlankDataIterator whose column count is copied from the matching file
 * iterator's COLS, so the widths line up. The blank iterator never opens a file, so its hasNext
 * always returns false.
 */
package com.qualcomm.spv.fetcher.pqm.iterator.csv;

import java.io.FileNotFoundException;

/**
 * BlankIteratorFactory returns a BlankDataIterator with the column count of the given data type.
 * 
 */
public class BlankIteratorFactory {

	public static CSVDataIterator getDataIterator(String dataType) throws FileNotFoundException {

		CSVDataIterator dataIterator = null;
		if (dataType.equals("double")) {
			dataIterator = new BlankDataIterator(DoubleDataIterator.COLS);
		} else if (dataType.equals("long")) {
			// "long" and "binary" share the decimal width of 2 columns.
			dataIterator = new BlankDataIterator(DecimalDataIterator.COLS);
		} else if (dataType.equals("binary")) {
			dataIterator = new BlankDataIterator(DecimalDataIterator.COLS);
		} else if (dataType.equals("marker")) {
			dataIterator = new BlankDataIterator(MarkerDataIterator.COLS);
		} else if (dataType.equals("string")) {
			dataIterator = new BlankDataIterator(StringDataIterator.COLS);
		} else if (dataType.equals("void")) {
			dataIterator = new BlankDataIterator(VoidDataIterator.COLS);
		}

		// Any type name not listed gives null, and a null dataType throws NullPointerException at
		// the first equals call.
		return dataIterator;
	}
}
