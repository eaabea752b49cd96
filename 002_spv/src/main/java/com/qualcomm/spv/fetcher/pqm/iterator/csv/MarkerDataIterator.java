package com.qualcomm.spv.fetcher.pqm.iterator.csv;

import com.qualcomm.spv.fetcher.pqm.point.DataPoint;
import com.qualcomm.spv.fetcher.pqm.point.MarkerPoint;

import java.io.FileNotFoundException;

public class MarkerDataIterator extends CSVDataIterator {
	private static final int COL_TIMESTAMP = 0;
	private static final int COL_VALUE = 1;
	private static final int COL_MESSAGE = 2;
	/**
	 * Timestamp, value and message. Rows of any other width are skipped.
	 */
	static final int COLS = 3;

	public MarkerDataIterator(String inputFileName) throws FileNotFoundException {
		this.initialize(inputFileName);
	}

	@Override
	protected boolean convertFieldsToDataPoint(DataPoint entry) {
		// If the row does not have the correct number of columns,
		// return false
		MarkerPoint point = (MarkerPoint) entry;
		if (this.fields.size() == COLS) {
			try {
				point.x = Double.parseDouble(this.fields.get(COL_TIMESTAMP));
				// The value must fit an int. Anything else throws NumberFormatException, so the
				// row is skipped.
				point.y = Integer.parseInt(this.fields.get(COL_VALUE));
				point.m = this.fields.get(COL_MESSAGE);
				return true;
			} catch (NumberFormatException ignore) {
				// Continue to the next row upon a NumberFormatException
				return false;
			}
		}
		return false;
	}
}
