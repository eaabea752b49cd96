package com.qualcomm.spv.fetcher.pqm.iterator.csv;

import com.qualcomm.spv.fetcher.pqm.point.DataPoint;
import com.qualcomm.spv.fetcher.pqm.point.VoidPoint;

import java.io.FileNotFoundException;

public class VoidDataIterator extends CSVDataIterator {
	private static final int COL_TIMESTAMP = 0;
	static final int COLS = 1;

	public VoidDataIterator(String inputFileName) throws FileNotFoundException {
		this.initialize(inputFileName);
	}

	@Override
	protected boolean convertFieldsToDataPoint(DataPoint entry) {
		// If the row does not have the correct number of columns,
		// return false
		VoidPoint point = (VoidPoint) entry;
		// Only one-column rows are accepted. A row with any extra field is skipped even when its
		// timestamp parses.
		if (this.fields.size() == COLS) {
			try {
				point.x = Double.parseDouble(this.fields.get(COL_TIMESTAMP));
				return true;
			} catch (NumberFormatException ignore) {
				// Continue to the next row upon a NumberFormatException
				return false;
			}
		}
		return false;
	}
}
