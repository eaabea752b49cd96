package com.qualcomm.spv.fetcher.pqm.iterator.csv;

import com.qualcomm.spv.fetcher.pqm.point.DataPoint;
import com.qualcomm.spv.fetcher.pqm.point.DoublePoint;

import java.io.FileNotFoundException;

public class DoubleDataIterator extends CSVDataIterator {
	private static final int COL_TIMESTAMP = 0;
	private static final int COL_VALUE = 1;
	/**
	 * Timestamp plus one value. Rows of any other width are skipped.
	 */
	static final int COLS = 2;

	public DoubleDataIterator(String inputFileName) throws FileNotFoundException {
		this.initialize(inputFileName);
	}

	@Override
	protected boolean convertFieldsToDataPoint(DataPoint entry) {
		// If the row does not have the correct number of columns,
		// return false
		DoublePoint point = (DoublePoint) entry;
		if (this.fields.size() == COLS) {
			try {
				point.x = Double.parseDouble(this.fields.get(COL_TIMESTAMP));
				// parseDouble accepts "NaN", "Infinity" and exponent forms, so rows holding them
				// are kept.
				point.y = Double.parseDouble(this.fields.get(COL_VALUE));
				return true;
			} catch (NumberFormatException ignore) {
				// Continue to the next row upon a NumberFormatException
				return false;
			}
		}
		return false;
	}
}
