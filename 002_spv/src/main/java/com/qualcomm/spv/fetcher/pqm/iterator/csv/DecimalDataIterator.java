package com.qualcomm.spv.fetcher.pqm.iterator.csv;

import com.qualcomm.spv.fetcher.pqm.point.DataPoint;
import com.qualcomm.spv.fetcher.pqm.point.DecimalPoint;

import java.io.FileNotFoundException;

public class DecimalDataIterator extends CSVDataIterator {
	private static final int COL_TIMESTAMP = 0;
	private static final int COL_VALUE = 1;
	/**
	 * The count includes the timestamp. Rows of any other width are skipped, and
	 * BlankIteratorFactory reuses this value.
	 */
	static final int COLS = 2;

	public DecimalDataIterator(String inputFileName) throws FileNotFoundException {
		this.initialize(inputFileName);
	}

	@Override
	protected boolean convertFieldsToDataPoint(DataPoint entry) {
		// If the row does not have the correct number of columns,
		// return false
		DecimalPoint point = (DecimalPoint) entry;
		if (this.fields.size() == COLS) {
			try {
				point.x = Double.parseDouble(this.fields.get(COL_TIMESTAMP));
				// A fraction or a value outside long range throws NumberFormatException, so the
				// row is skipped.
				point.y = Long.parseLong(this.fields.get(COL_VALUE));
				return true;
			} catch (NumberFormatException ignore) {
				// Continue to the next row upon a NumberFormatException
				return false;
			}
		}
		return false;
	}
}
