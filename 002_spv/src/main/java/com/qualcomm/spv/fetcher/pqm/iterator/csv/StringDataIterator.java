package com.qualcomm.spv.fetcher.pqm.iterator.csv;

import com.qualcomm.spv.fetcher.pqm.point.DataPoint;
import com.qualcomm.spv.fetcher.pqm.point.StringPoint;

import java.io.FileNotFoundException;

public class StringDataIterator extends CSVDataIterator {
	private static final int COL_TIMESTAMP = 0;
	private static final int COL_VALUE = 1;
	static final int COLS = 2;

	public StringDataIterator(String inputFileName) throws FileNotFoundException {
		this.initialize(inputFileName);
	}

	@Override
	protected boolean convertFieldsToDataPoint(DataPoint entry) {
		// If the row does not have the correct number of columns,
		// return false
		StringPoint point = (StringPoint) entry;
		if (this.fields.size() == COLS) {
			try {
				point.x = Double.parseDouble(this.fields.get(COL_TIMESTAMP));
				// Any text is accepted, so only the width or the timestamp can cause the row to be
				// skipped.
				point.t = this.fields.get(COL_VALUE);
				return true;
			} catch (NumberFormatException ignore) {
				// Continue to the next row upon a NumberFormatException
				return false;
			}
		}
		return false;
	}
}
