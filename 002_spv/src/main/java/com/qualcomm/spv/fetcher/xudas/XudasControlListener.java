/*
 * Writes a run's waveform files: onStart creates <path>/<host.port>/waveforms and attaches one
 * XudasDataFileWriter per channel, keyed by this listener, each writing data_<index>.scl. onStop
 * then writes Params.scl from those writers' sample counts and rates, and only afterwards detaches
 * them. setPath must be called before onStart, or the default "." is used.
 */
package com.qualcomm.spv.fetcher.xudas;

import com.qualcomm.spv.fetcher.ChannelEntry;
import com.qualcomm.spv.fetcher.RunInfo;
import com.qualcomm.spv.fetcher.capture.ChannelControlListener;
import com.qualcomm.spv.fetcher.exceptions.FetcherException;
import com.qualcomm.spv.fetcher.util.PathGenerator;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XudasControlListener implements ChannelControlListener {

	@Override
	public void onQuery(RunInfo runInfo) throws FetcherException
	{
	}

	@Override
	public void onStart(RunInfo runInfo) throws FetcherException
	{
		String fileName;
		
		logger.trace("onStart()");
		waveformPath = this.path + "/" + PathGenerator.getRunInfoDirectory(runInfo) + "/waveforms";
		PathGenerator.mkdirs(waveformPath);

		for (ChannelEntry entry : runInfo.getEntryList())
		{
			fileName = waveformPath + "/data_" + Integer.toString(entry.getIndex()) + ".scl";
			XudasDataFileWriter dataFile = new XudasDataFileWriter();

			dataFile.setFileName(fileName);
			entry.addDataListener(this, dataFile);
			logger.trace("created data file for channel " + entry.getName());			
		}
	}

	@Override
	public void onStop(RunInfo runInfo) throws FetcherException 
	{
		logger.trace("onStop()");
		// Params.scl must be written before the listeners are removed, because generateParam reads
		// each channel's writer through the entry's listener list.
		generateParam(runInfo);	

		for (ChannelEntry entry : runInfo.getEntryList())
		{
			entry.removeDataListenerByReferenceId(this);
		}
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	/**
	 * This method generates the params.scl file.
	 * @param runInfo the runInfo data.
	 */
	private void generateParam(RunInfo runInfo)
	{
		String fileName = this.path + "/" + PathGenerator.getRunInfoDirectory(runInfo) + "/waveforms/Params.scl";

		try {
			// Write errors are only logged, so onStop still detaches the writers even when
			// Params.scl is incomplete.
			DataOutputStream paramFile = new DataOutputStream(new FileOutputStream(fileName));

			// Every integer is big-endian: version 2, the tag "v4", then count-prefixed sections;
			// strings are length-prefixed, and writeBytes keeps only the low byte of each char.
			paramFile.writeInt(2); // version
			
			paramFile.writeBytes("v4");
			
			// Write array of truth values
			// ODL files have a boolean to indicate whether a channel is voltage or current
			int channelCount = runInfo.getEntryList().size();
			paramFile.writeInt(channelCount);
			for (ChannelEntry entry : runInfo.getEntryList()) {		
				// true marks a voltage channel, and any unit other than "mA" counts as voltage.
				paramFile.writeBoolean(!entry.getUnits().equals("mA"));
			}

			// Write channel names
			paramFile.writeInt(channelCount);
			for (ChannelEntry entry : runInfo.getEntryList()) {			
				paramFile.writeInt(entry.getName().length());
				paramFile.writeBytes(entry.getName());
			}

			// Both start at the int maximum so that the loop keeps the smallest sample count and
			// rate; with no channels both stay there, and the duration comes out 1.0.
			Integer minSamples = Integer.MAX_VALUE;
			Integer sps        = Integer.MAX_VALUE;
			
			// Write array of channel types; current ("mA") and voltage channels are counted apart.
			paramFile.writeInt(channelCount);
			// Each channel gets its index within its own group, so units mA, V, mA give 0, 0, 1.
			int v = 0;
			int i = 0;
			for (ChannelEntry entry : runInfo.getEntryList()) {
				if (entry.getUnits().equals("mA")) {
					paramFile.writeInt(i++);
				} else {
					paramFile.writeInt(v++);
				}
				// Relies on the first data listener of each entry being the writer attached in
				// onStart.
				XudasDataFileWriter writer = (XudasDataFileWriter) entry.getDataListeners().next();
				if (writer.getSampleCount() < minSamples) {
					minSamples = writer.getSampleCount();
				}
				if ( writer.getSPS() < sps) {	
					sps = writer.getSPS();
				}
			}
			

			paramFile.writeInt(sps);		

		    // Write sample lengths
			Double duration = 0.0;
			paramFile.writeInt(channelCount);
			// Duration is the shortest channel's length at the slowest rate; for example, 5000
			// samples at 1000 per unit gives 5.0.
			duration = (double) minSamples / (double) sps;
			paramFile.writeDouble(duration);

			
			//write date and times in count,string format
			Calendar now = Calendar.getInstance();
			String s = null;
			
			// Write date; Calendar.MONTH is zero-based
			s = (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.DAY_OF_MONTH) + "/" + now.get(Calendar.YEAR);
			// Fields are not zero-padded, so the length varies and is written first.
			paramFile.writeInt(s.length());
			paramFile.writeBytes(s);
			
			// Write time
			s = now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE) + ":" + now.get(Calendar.SECOND);			
			paramFile.writeInt(s.length());
			paramFile.writeBytes(s);
			
			// Write device name
			s = "QEPM";
			paramFile.writeInt(s.length());
			paramFile.writeBytes(s);
			
			paramFile.close();
		} catch (FileNotFoundException e) {
			logger.error("error in creating params.scl file");
		} catch (IOException e) {
			logger.error("error in writing to params.scl");
		}

	}

	protected String path = ".";
	protected Logger logger = LoggerFactory.getLogger(XudasControlListener.class);
	private String waveformPath = ".";
}
