/*
 * A Runnable that merges the CSV data of every channel in every run of a RunInfoList into one
 * time-aligned CSV file. setup must be called before run. run opens the output and builds a
 * ParallelQueryManager with one channel and one interpreter per channel entry, in run order. It
 * then writes a summary line and four header rows, then one row per timestamp the manager yields,
 * until the data runs out or cancel is called. The optional DataFilterListener hears onStartFilter
 * first, then status updates, then one of onComplete, onCancel or onFailure as run ends.
 */
package com.qualcomm.spv.fetcher.pqm;

import com.qualcomm.spv.common.csv.CSVWriter;
import com.qualcomm.spv.fetcher.ChannelEntry;
import com.qualcomm.spv.fetcher.ChannelEntryList;
import com.qualcomm.spv.fetcher.Messages;
import com.qualcomm.spv.fetcher.RunInfo;
import com.qualcomm.spv.fetcher.RunInfoList;
import com.qualcomm.spv.fetcher.pqm.interpreter.CSVDataInterpreter;
import com.qualcomm.spv.fetcher.pqm.interpreter.CSVDataInterpreterFactory;
import com.qualcomm.spv.fetcher.pqm.iterator.csv.BlankIteratorFactory;
import com.qualcomm.spv.fetcher.pqm.iterator.csv.CSVDataIterator;
import com.qualcomm.spv.fetcher.pqm.iterator.csv.CSVDataIteratorFactory;
import com.qualcomm.spv.fetcher.pqm.point.DataPointFactory;
import com.qualcomm.spv.fetcher.util.PathGenerator;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CorrelationFilter implements Runnable {
	private RunInfoList runInfoList;
	private String file;
	private int precision;
	private String runDirectory;

	private DataFilterListener dataFilterListener = null;
	/**
	 * Written by cancel() and read by run() between rows; volatile makes a cancel from another
	 * thread visible to the writing loop.
	 */
	private volatile boolean canceled = false;
	/**
	 * Kept as a field so each exit path of run can close it; it is set to null once closed.
	 */
	private CSVWriter csvWriter = null;

	/**
	 * Clears canceled, so a filter that was canceled earlier can be set up and run again.
	 */
	public void setup(String runDirectory, RunInfoList runInfoList, String file, int precision) {
		this.file = file;
		this.precision = precision;
		this.runInfoList = runInfoList;
		this.runDirectory = runDirectory;
		canceled = false;
	}
	
	public void cancel() {
		canceled = true;
	}

	@Override
	public void run() {
		if (dataFilterListener != null) {
			dataFilterListener.onStartFilter();
		}

		if (canceled) {
			if (dataFilterListener != null) {
				dataFilterListener.onCancel(0);
			}

			logger.warn("Canceled Filter");
			return;
		}

		long processedEntries = 0;
		// One percent of the expected sample count: 2,500 samples give 25, so a status update goes
		// out about every 25 processed points. Fewer than 100 samples give 0, and then an update
		// follows every row.
		long updateInterval = runInfoList.getSampleCount() / 100L;
		long nextUpdateInterval = updateInterval;
		csvWriter = null;
		
		try {
			// FileWriter creates the output file or truncates an existing one.
			FileWriter fileWriter = new FileWriter(file);
			csvWriter = new CSVWriter(new BufferedWriter(fileWriter));
		} catch (IOException e) {
			logger.warn("Failed to write output file " + file, e);
			if (dataFilterListener != null) {
				dataFilterListener.onFailure(processedEntries, Messages.COULDNT_WRITE_FILE + "\n" + file);
			}

			return;
		}
		
		ParallelQueryManager pqm = new ParallelQueryManager(precision);
		// interpreters is filled in the same run-then-channel order as pqm's channels, so index ci
		// in the data loop and the running index i in the header rows both pick the interpreter
		// for the same channel.
		ArrayList<CSVDataInterpreter> interpreters = new ArrayList<CSVDataInterpreter>();

		for (int ri = 0; ri < runInfoList.size(); ri++) {
			RunInfo runInfo = runInfoList.get(ri);
			ChannelEntryList channelEntries = runInfo.getEntryList();

			for (int ci = 0; ci < channelEntries.size(); ci++) {
				ChannelEntry channelEntry = channelEntries.get(ci);
				
				interpreters.add(CSVDataInterpreterFactory.getCSVDataInterpreter(channelEntry.getBufferType()));
				
				String csvFile = runDirectory + "/" + PathGenerator.getChannelEntryCSVPath(runInfo, channelEntry);
				CSVDataIterator dataIterator = null;

				// A missing channel file does not abort the run; a blank iterator for the buffer
				// type is used instead, so the channel keeps its place and columns in the output.
				try {
					dataIterator = CSVDataIteratorFactory.getDataIterator(channelEntry.getBufferType(), csvFile);
				} catch (FileNotFoundException e) {
					logger.warn("Failed to find file " + csvFile);
					
					try {
						dataIterator = BlankIteratorFactory.getDataIterator(channelEntry.getBufferType());
					} catch (FileNotFoundException e1) {
						logger.warn("Failed to load blank iterator for buffer " + channelEntry.getBufferType(), e1);
					}
				}
				
				// The run aborts only when even the blank iterator fails, and it closes the
				// manager and the writer before reporting the failure.
				if (dataIterator == null) {
					logger.warn("Failed to load iterater for " + channelEntry.getBufferType() + " " + channelEntry.getId());
					pqm.close();
					if (dataFilterListener != null) {
						dataFilterListener.onFailure(processedEntries, Messages.COULDNT_LOAD_RUNINFO);
					}
					try { csvWriter.close(); csvWriter = null; } catch (IOException e) {}
					return;
				}
					
				// callerData is null because this class finds channels by index instead.
				pqm.addChannel(channelEntry, null, dataIterator, DataPointFactory.getDataPoint(channelEntry.getBufferType()));
			}
		}

		// Output header

		try {
			// The start time is in seconds and Date takes milliseconds, so 1.5 becomes 1500 ms.
			Date startTime = new Date((long) (runInfoList.getLocalStartTime() * 1000));

			// Record Information
			csvWriter.writeField(startTime.toString());
			csvWriter.writeField("Start Time:");
			csvWriter.writeField(runInfoList.getLocalStartTime(), precision);
			csvWriter.writeField("Duration:");
			csvWriter.writeField(runInfoList.getDuration(), precision);
			csvWriter.writeField("Time Precision:");
			csvWriter.writeField(precision);
			csvWriter.writeField("Time Adjustment:");
			// The time adjustment is written as a fixed zero.
			csvWriter.writeField(0.0, precision);
			csvWriter.writeField("Target Size:");
			csvWriter.writeField(runInfoList.getTargetSize());
			csvWriter.writeNewLine();

			csvWriter.writeNewLine();
			
			// Row 1 => Channel Name and Labeling Function
			csvWriter.writeField("Time Offset");
			int i = 0;
			for (int ri = 0; ri < runInfoList.size(); ri++) {
				RunInfo runInfo = runInfoList.get(ri);
				ChannelEntryList channelEntries = runInfo.getEntryList();
				for (int ci = 0; ci < channelEntries.size(); ci++, i++) {
					ChannelEntry channelEntry = channelEntries.get(ci);
					// Raw channels show only their name; others add the function, so name temp
					// with function avg reads "temp (avg)".
					if (channelEntry.getFunction().equals("raw")) {
						csvWriter.writeField(channelEntry.getName());
					} else {
						csvWriter.writeField(channelEntry.getName() + " (" + channelEntry.getFunction() + ")");
					}
					for (int colIndex = 1; colIndex < interpreters.get(i).getColumnCount(); colIndex++) {
						csvWriter.writeField("", true);
					}
				}
			}
			csvWriter.writeNewLine();
	
			// Row 2 => Channel id
			csvWriter.writeField("", true);
			i = 0;
			for (int ri = 0; ri < runInfoList.size(); ri++) {
				RunInfo runInfo = runInfoList.get(ri);
				ChannelEntryList channelEntries = runInfo.getEntryList();
				for (int ci = 0; ci < channelEntries.size(); ci++, i++) {
					ChannelEntry channelEntry = channelEntries.get(ci);
					csvWriter.writeField(channelEntry.getId());
					for (int colIndex = 1; colIndex < interpreters.get(i).getColumnCount(); colIndex++) {
						csvWriter.writeField("", true);
					}
				}
			}
			csvWriter.writeNewLine();
	
			// Row 3 => Channel Function
			csvWriter.writeField("", true);
			i = 0;
			for (int ri = 0; ri < runInfoList.size(); ri++) {
				RunInfo runInfo = runInfoList.get(ri);
				ChannelEntryList channelEntries = runInfo.getEntryList();
				for (int ci = 0; ci < channelEntries.size(); ci++, i++) {
					ChannelEntry channelEntry = channelEntries.get(ci);
					csvWriter.writeField(channelEntry.getFunction());
					for (int colIndex = 1; colIndex < interpreters.get(i).getColumnCount(); colIndex++) {
						csvWriter.writeField("", true);
					}
				}
			}
			csvWriter.writeNewLine();
	
			// Row 4 => Node Location
			csvWriter.writeField("", true);
			i = 0;
			for (int ri = 0; ri < runInfoList.size(); ri++) {
				RunInfo runInfo = runInfoList.get(ri);
				ChannelEntryList channelEntries = runInfo.getEntryList();
				for (int ci = 0; ci < channelEntries.size(); ci++, i++) {
					// The location comes from the run, so every channel of one run shows the same
					// location.
					csvWriter.writeField(runInfo.getLocation());
					for (int colIndex = 1; colIndex < interpreters.get(i).getColumnCount(); colIndex++) {
						csvWriter.writeField("", true);
					}
				}
			}
			csvWriter.writeNewLine();
			
			// This is the manager's own array; getNextTimestamp updates each entry's ready flag
			// and point in place, so this reference stays current through the loop.
			ParallelQueryManager.ChannelData[] data = pqm.getChannelData();
	
			// On data condition let the writing begin
			double time = pqm.getNextTimestamp();

			// A cancel stops output after the current row; the partial file is still closed below
			// before onCancel is reported.
			while (!canceled && time != 0) {
				csvWriter.writeField(time, precision);
				
				for (int ci = 0; ci < data.length; ci++)
				{
					ParallelQueryManager.ChannelData channel = data[ci];
					// Only channels whose current point falls on this row's scaled timestamp are
					// ready; the others are passed a null point.
					if (channel.isDataReady()) {
						interpreters.get(ci).writeCSV(channel.getDataPoint(), csvWriter, 9);
						// This counts data points written, not rows, so a row with three ready
						// channels adds 3.
						processedEntries++;
					} else {
						interpreters.get(ci).writeCSV(null, csvWriter, 9);
					}
				}

				csvWriter.writeNewLine();
	
				// The threshold moves forward by one interval per update, so each one-percent step
				// reports at most once.
				if (processedEntries >= nextUpdateInterval) {
					nextUpdateInterval += updateInterval;
					
					if (dataFilterListener != null) {
						dataFilterListener.onStatusUpdate(processedEntries, runInfoList.getSampleCount());
					}
				}
				
				time = pqm.getNextTimestamp();
			}
		} catch (IOException e) {
			logger.warn("Errors encounter while writing", e);
			pqm.close();
			if (dataFilterListener != null) {
				dataFilterListener.onFailure(processedEntries, Messages.COULDNT_WRITE_FILE + "\n" + e.getMessage());
			}
			
			try { csvWriter.close(); csvWriter = null; } catch (IOException e2) {}
			return;
		}

		// The normal and canceled paths both close the manager before the writer.
		pqm.close();

		try { csvWriter.close(); csvWriter = null; } catch (IOException e) {
			// The rows still buffered are lost, so the run failed.
			logger.warn("Errors encounter while writing", e);
			if (dataFilterListener != null) {
				dataFilterListener.onFailure(processedEntries, Messages.COULDNT_WRITE_FILE + "\n" + e.getMessage());
			}
			return;
		}

		// Cancel is reported only after close succeeds, so the partial file holds every row
		// written up to that point.
		if (canceled) {
			if (dataFilterListener != null) {
				dataFilterListener.onCancel(processedEntries);
			}

			logger.warn("Canceled Filter");
			return;
		}

		if (dataFilterListener != null) {
			dataFilterListener.onComplete(processedEntries);
		}
	}

	public void setDataFilterListener(DataFilterListener dataFilterListener) {
		this.dataFilterListener = dataFilterListener;
	}

	private Logger logger = LoggerFactory.getLogger(CorrelationFilter.class);
}
