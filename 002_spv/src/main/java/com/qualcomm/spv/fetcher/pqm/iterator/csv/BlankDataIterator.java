package com.qualcomm.spv.fetcher.pqm.iterator.csv;

import com.qualcomm.spv.fetcher.pqm.point.DataPoint;

import java.io.FileNotFoundException;

/**
 * BlankDataIterator is a placeholder iterator that reads no file and never
 * yields data points.
 * 
 */
public class BlankDataIterator extends CSVDataIterator {

	int columns = 2;
	
	/**
	 * No file is opened, so hasNext is always false and next always returns null.
	 */
	public BlankDataIterator(int columns) throws FileNotFoundException {
		this.columns = columns;
	}

	@Override
	protected boolean convertFieldsToDataPoint(DataPoint entry) {
		return false;
	}

}
