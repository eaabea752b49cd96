package com.qualcomm.spv.fetcher;

import com.qualcomm.spv.common.csv.CSVReader;
import com.qualcomm.spv.common.csv.CSVWriter;
import com.qualcomm.spv.common.json.formatters.DoubleFormatter;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class that allows the addition of and querying of index entries for a
 * Fetcher run.
 *
 */
public class RunIndex {
	/**
	 * Column layout of each CSV row: id, label, directory name, run time, sample count. COL_COUNT
	 * is both the number of columns written and the minimum a row needs when read.
	 */
	private final static int COL_RUNID = 0;
	private static final int COL_LABEL = 1;
	private static final int COL_DIR_NAME = 2;
	private static final int COL_RUN_TIME = 3;
	private static final int COL_SAMPLE_COUNT = 4;
	private static final int COL_COUNT = 5;
	private String fileName;
	
	/**
	* Construct an object used to query and add entries in the HG
	* run list file.
	* 
	* @param fileName Filename of the runlist file.
	*/
	public RunIndex(String fileName ) {
		this.fileName = fileName;
	}
	
	/**
	 * Retrieve an ArrayList of all index entries, sorted in the
	 * order that they appear in the file.
	 * 
	 * @return An ArrayList of all entries.
	 */
	public ArrayList<RunIndexEntry> getAllEntries() {
		
		// The list is read from the file once and then cached. Later changes to the file are not
		// seen; addIndexEntry keeps the cache in step with its own appends.
		if (entries != null) {
			return entries;
		}
		
		entries = new ArrayList<RunIndexEntry>();
		ArrayList<String> fields = new ArrayList<String>();
		FileReader fileReader;
		CSVReader reader = null;
		int line;
		RunIndexEntry rie;

		try {
			// A missing file is not an error. It yields an empty list, which is cached, so the
			// file is not read again.
			fileReader = new FileReader(fileName);
			reader = new CSVReader(fileReader);
			line = 1;
			// This loop has no exit condition. It leaves only through an exception, and an
			// EOFException counts as the normal end of the file.
			while (true) {
				reader.readFields(fields);
				try {
					// Rows with too few fields are skipped without a warning, and extra fields are
					// ignored. A bad number drops only that row and logs its line number.
					if (fields.size() >= COL_COUNT) {
						rie = new RunIndexEntry();
						rie.setId(fields.get(COL_RUNID));
						rie.setLabel(fields.get(COL_LABEL));
						rie.setDirName(fields.get(COL_DIR_NAME));
						rie.setRunTime(Double.parseDouble(fields
								.get(COL_RUN_TIME)));
						rie.setSampleCount(Long.parseLong(fields
								.get(COL_SAMPLE_COUNT)));
						entries.add(rie);
					}
				} catch (NumberFormatException e) {
					logger.warn("Invalid number in " + fileName + ":" + line);
				} catch (IndexOutOfBoundsException e) {
					logger.warn("Invalid number of columns in " + fileName + ":"
							+ line);
				}
				line++;
			}
		} catch (FileNotFoundException e) {
			// ignore
		} catch (EOFException e) {
			// ignore
		} catch (IOException e) {
			logger.warn("I/O error while reading " + fileName, e);
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
		return entries;
	}
	
	/**
	 * Append a RunIndexEntry to the run list file.
	 * 
	 * @param rie the entry to append.
	 */
	public void addIndexEntry(RunIndexEntry rie) {
		// The cache is updated only once it is loaded. Otherwise the next getAllEntries call reads
		// the appended row from the file.
		if (entries != null) {
			entries.add(rie);
		}
		appendEntryToFile(rie);
	}
	
	private void appendEntryToFile(RunIndexEntry rie) {
		String[] cols = new String[COL_COUNT];
		cols[COL_RUNID] = rie.getId();
		cols[COL_LABEL] = rie.getLabel();
		cols[COL_DIR_NAME] = rie.getDirName();

       // Run time is written at the configured timestamp precision, so a value read back may be
       // rounded.
       cols[COL_RUN_TIME] = doubleFormatter.convertToString(rie.getRunTime(),
               FetcherConfig.getTimestampPrecision());
		cols[COL_SAMPLE_COUNT] = Long.toString(rie.getSampleCount());
		// The true flag opens the file for appending, so existing rows are kept. The writer is
		// closed on a write failure too.
		try (CSVWriter writer = new CSVWriter(new FileWriter(fileName, true))) {
			writer.writeFields(cols);
		} catch (IOException e) {
			logger.warn("Filed to write " + fileName, e);
		}
	}

	/* GLOBALS */
	private DoubleFormatter doubleFormatter = new DoubleFormatter();
	private ArrayList<RunIndexEntry> entries = null;
	
	/* CLASS GLOBALS */
	private static Logger logger = LoggerFactory
			.getLogger(RunIndex.class);
}
