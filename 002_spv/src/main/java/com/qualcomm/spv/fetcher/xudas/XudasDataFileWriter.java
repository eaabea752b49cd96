/*
 * Streams one channel's samples to a binary file as big-endian floats and tracks how many were
 * written and over what time span. setFileName must come before onStart, which opens the file and
 * resets the counters; onEntry appends each sample, and onStop closes the file.
 * XudasControlListener reads getSampleCount and getSPS after the run to fill Params.scl.
 */
package com.qualcomm.spv.fetcher.xudas;

import com.qualcomm.spv.common.json.JsonObjectModel;
import com.qualcomm.spv.common.json.exceptions.JsonTypeException;
import com.qualcomm.spv.fetcher.ChannelEntry;
import com.qualcomm.spv.fetcher.capture.ChannelDataListener;
import com.qualcomm.spv.fetcher.exceptions.FetcherException;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XudasDataFileWriter implements ChannelDataListener
{

	@Override
	public void onEntry(ChannelEntry entry, double timestamp, Map<String, Object> data) throws FetcherException
	{
		try {
			// The "y" value is narrowed to float and divided by the entry's div factor before it
			// is written; a failed read or write is logged and leaves the count unchanged.
			float sample = (float)JsonObjectModel.doubleValue(data.get("y"));
			sample = sample / entry.getDivFactor();
			dataFile.writeFloat(sample);
			sampleCount++;
			endTimeStamp = timestamp;
			// Zero marks the start as unset, so if the first sample is stamped exactly 0, the next
			// sample sets the start.
			if (startTimeStamp == 0) {
				startTimeStamp = timestamp;
			}
		} catch (JsonTypeException e) {
			logger.error("failed to write data file");
		} catch (IOException e) {
			logger.error("failed to write data file");
		}
	}

	@Override
	public void onStart(ChannelEntry entry, double startTime) throws FetcherException
	{
		try {
			dataFile = new DataOutputStream(new FileOutputStream(this.fileName));
		} catch (FileNotFoundException e) {
			logger.error("error in creating xudas data file");
			throw new FetcherException("error in creating xudas data file: " + e.getMessage());
		}
		sampleCount = 0;
		startTimeStamp = 0;
		endTimeStamp = 0;
	}

	@Override
	public void onStop(ChannelEntry entry) throws FetcherException
	{
		try {
			dataFile.close();
		} catch (IOException e) {
			logger.error("error in closing data file");
		}
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}
	
	public int getSampleCount() {
		return sampleCount;
	}
	
	public int getSPS() {
		// The rate is the count over the span; for example, 2000 samples with the first at 1.0 and
		// the last at 3.0 give 2000/2.0 = 1000.
		return (int) Math.round(sampleCount/(endTimeStamp-startTimeStamp));
	}
	
	private double endTimeStamp =  0.0;
	private double startTimeStamp = 0.0;

	private String fileName;
	private int sampleCount;
	private DataOutputStream dataFile;
	protected Logger logger = LoggerFactory.getLogger(XudasDataFileWriter.class);


}
