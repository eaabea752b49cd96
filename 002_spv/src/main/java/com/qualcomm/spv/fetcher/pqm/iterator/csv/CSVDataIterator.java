package com.qualcomm.spv.fetcher.pqm.iterator.csv;

import com.qualcomm.spv.common.csv.CSVReader;
import com.qualcomm.spv.common.statistics.Polynomial;
import com.qualcomm.spv.fetcher.pqm.iterator.DataIterator;
import com.qualcomm.spv.fetcher.pqm.point.DataPoint;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 
 * This data iterator provides methods to extract data points from CSV files;
 * subclasses convert the fields of each row into a data point.
 * 
 * 
 */
public abstract class CSVDataIterator implements DataIterator {
	private IOException lastException = null;
	/**
	 * True while fields holds a row that hasNext read ahead and next has not yet consumed.
	 */
	private boolean fieldsPending = false;
	protected ArrayList<String> fields = new ArrayList<String>();
	private CSVReader csvReader = null;
	protected Polynomial timeConverter = null;

	@Override
	public void close() {
		if (this.csvReader != null) {
			try {
				this.csvReader.close();
			} catch (IOException e) {
			}
			this.csvReader = null;
		}
	}

	protected abstract boolean convertFieldsToDataPoint(DataPoint entry);

	@Override
	protected void finalize() {
		this.close();
	}

	@Override
	public boolean hasNext() {

		// Read ahead only when no row is pending, so repeated hasNext calls never skip a row.
		if (!this.fieldsPending) {
			this.fieldsPending = this.readFields();
		}
		return this.fieldsPending;
	}

	@Override
	public void setTimeConverter(Polynomial timeConverter) {
		this.timeConverter = timeConverter;
	}

	protected void initialize(String inputFileName)
			throws FileNotFoundException {

		// Open the specified CSV file and read (and ignore) the first two
		// lines.
		File inputFile = new File(inputFileName);
		FileReader fileReader = null;
		try {
			fileReader = new FileReader(inputFile);
			BufferedReader br = new BufferedReader(fileReader);
			br.readLine(); // Skip 1st row
			br.readLine(); // Skip 2nd row

			this.csvReader = new CSVReader(br);

		} catch (FileNotFoundException exception) {
			this.lastException = exception;
			throw exception;
		} catch (IOException exception) {
			// No rows to read so record the error and then return
			this.lastException = exception;
			// csvReader stays null on this path, so hasNext returns false while the first next
			// rethrows the stored exception.
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (IOException ignore) {
				}
			}

		}
	}

	@Override
	public DataPoint next(DataPoint entry) throws IOException {

		// Check for an exception that occurred during the last hasNext() check
		if (!this.fieldsPending) {
			// A failure recorded by initialize or by an earlier read-ahead is thrown before any
			// further reading.
			if (this.lastException != null)
				throw this.lastException;

			this.fieldsPending = this.readFields();
		}

		while (this.fieldsPending) {

			// A row with the wrong field count or an unparsable number is skipped silently.
			// Reading continues until a row converts or input ends.
			if (!convertFieldsToDataPoint(entry)) {
				this.fieldsPending = this.readFields();
				continue;
			}

			this.fieldsPending = false;

			// The timestamp is converted only after a successful parse. The caller's entry is
			// filled in place and returned.
			if (this.timeConverter != null) {
				entry.setTimestamp(this.timeConverter.solve(entry
						.getTimestamp()));
			}

			return entry;
		}

		// Check for a read exception
		if (this.lastException != null) {
			throw this.lastException;
		}

		// If we get here, no pending data was available
		return null;
	}

	private boolean readFields() {
		if (this.csvReader == null) {
			return false;
		}
		try {
			this.csvReader.readFields(this.fields);
			return true;
		} catch (EOFException e) {
			close();
			return false;
		} catch (IOException e) {
			this.lastException = e;
			close();
			return false;
		}
	}

}
