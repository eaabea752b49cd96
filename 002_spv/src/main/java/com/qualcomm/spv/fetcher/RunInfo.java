package com.qualcomm.spv.fetcher;

import com.qualcomm.spv.common.json.JsonObjectModel;
import com.qualcomm.spv.common.json.exceptions.JsonTypeException;
import com.qualcomm.spv.common.statistics.Polynomial;
import com.qualcomm.spv.fetcher.util.PathGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * An instance of the class stores configuration and other information
 * about a particular fetcher file source.
 *
 */
public class RunInfo {
	
	/**
	 * These keys are used by both getJsonObjectModel and loadFromJsonObjectModel. Renaming one
	 * stops files already saved from loading that value.
	 */
	private static final String KEY_CHANNEL_LIST = "channels";
	private static final String KEY_SERVER_ADDRESS = "location";
	private static final String KEY_START_TIME = "startTime";
	private static final String KEY_SAMPLE_COUNT = "sampleCount";
	private static final String KEY_SAMPLE_DIR = "sampleDirectory";
	/**
	 * timeSkew is the degree-1 coefficient, timeOffset the degree-0 coefficient, and timeBase the
	 * Polynomial's base x.
	 */
	private static final String KEY_TIME_FORMULA_A = "timeSkew";
	private static final String KEY_TIME_FORMULA_B = "timeOffset";
	private static final String KEY_TIME_FORMULA_C = "timeBase";
	
	/**
	 * Return the channel list of this run info.
	 * 
	 * @return A ChannelEntryList class instance containing the channel
	 * entry list for this class.
	 */
	public ChannelEntryList getEntryList() {
		return entryList;
	}
	
	/**
	 * Return a String representing the network location of the source
	 * of this data.
	 * 
	 * @return A String representing the network location.
	 */
	public String getLocation() {
		return location;
	}
	
	/**
	 * Return the hostname of the fetcher server.
	 * 
	 * @return The hostname of the fetcher server.
	 */
	public String getServerHostname() {
		// Precondition: location has the form "host:port". With no colon, indexOf gives -1 and
		// substring throws StringIndexOutOfBoundsException.
		int colon = location.indexOf(':');
		return location.substring(0, colon);
	}
	
	/**
	 * Return the client port of the fetcher server.
	 * 
	 * @return The client port of the fetcher server.
	 */
	public int getServerPort() {
		int colon = location.indexOf(':');
		return Integer.parseInt(location.substring(colon + 1, location.length()));
	}
	
	/**
	 * Set the hostname of the fetcher server.
	 * 
	 * @param host The hostname of the fetcher server.
	 */
	public void setServerHostname(String host) {
		int colon = location.indexOf(':');
		location = host + location.substring(colon, location.length());
	}
	
	/**
	 * Set the client port of the fetcher server.
	 * 
	 * @param port The client port of the fetcher server.
	 */
	public void setServerPort(int port) {
		int colon = location.indexOf(':');
		location = location.substring(0, colon + 1) + port;
	}
	
	/**
	 * Set the network location of the server.
	 * 
	 * @param location The network location of the server in a String.
	 */
	public void setLocation(String location) {
		this.location = location;
	}
	
	/**
	 * Get a representation of this class that can be used by
	 * the JsonObjectModel.
	 * 
	 * @return A representation of this class that can be used by
	 * the JsonObjectModel
	 */
	@SuppressWarnings("unchecked")
	public Object getJsonObjectModel() {
		ArrayList<Object> list = new ArrayList<Object>();
		ChannelEntry entry;
		
		// Channels with a null configuration are left out of the saved list, so they are gone
		// after a reload.
		for (int j = 0; j < entryList.size(); j++) {
			entry = entryList.get(j);
			Map<String,Object> config = entry.getConfiguration();
			if (config != null) {
				list.add(config);
			}
		}
		Map<String,Object> runData = new HashMap<String,Object>();
		runData.put(KEY_CHANNEL_LIST, list);
		runData.put(KEY_SAMPLE_COUNT, sampleCount);
		runData.put(KEY_START_TIME, startTime);
		runData.put(KEY_SERVER_ADDRESS, location);
		// The sample directory is written to the file but is never read back by
		// loadFromJsonObjectModel.
		runData.put(KEY_SAMPLE_DIR, PathGenerator.getRunInfoDirectory(this));
		// The formula keys are written only when a formula is set. Loading then falls back to skew
		// 1.0, offset 0.0 and base 0.0.
		if (timeConversionFormula != null) {
			runData.put(KEY_TIME_FORMULA_A, timeConversionFormula.getCoefficient(1));
			runData.put(KEY_TIME_FORMULA_B, timeConversionFormula.getCoefficient(0));
			runData.put(KEY_TIME_FORMULA_C, timeConversionFormula.getBaseX());
		}
		return runData;
	}
	
	/**
	 * Load information contained in the provided JsonObjectModel
	 * configuration into this class instance.
	 * 
	 * @param runData The JsonObjectModel configuration to load into
	 * this class.
	 * 
	 * @throws JsonTypeException Thrown if the configuration could not
	 * be loaded because one of the keys has an incompatible data type,
	 * or otherwise generally malformed.
	 */
	@SuppressWarnings("unchecked")
	public void loadFromJsonObjectModel(Map<String,Object> runData) throws JsonTypeException {
		ArrayList<Object> list = JsonObjectModel.arrayValue(runData.get(KEY_CHANNEL_LIST));
		sampleCount = JsonObjectModel.longValue(runData.get(KEY_SAMPLE_COUNT));
		startTime = JsonObjectModel.doubleValue(runData.get(KEY_START_TIME));
		location = JsonObjectModel.stringValue(runData.get(KEY_SERVER_ADDRESS));
		// The array is indexed by degree: [0] holds the offset and [1] the skew.
		double[] newCoefficients = new double[2];
		// the following fall back to default values when a key is missing
		newCoefficients[1] = JsonObjectModel.doubleValue(runData.get(KEY_TIME_FORMULA_A),1.0);
		newCoefficients[0] = JsonObjectModel.doubleValue(runData.get(KEY_TIME_FORMULA_B),0.0);
		double baseX = JsonObjectModel.doubleValue(runData.get(KEY_TIME_FORMULA_C),0.0);
		// Loading always sets a formula, so a loaded RunInfo never has a null one. The base is
		// taken as stored and is not floored as setTimeConversionFormula would do.
		timeConversionFormula = new Polynomial(newCoefficients,baseX,0.0);
		// If a JsonTypeException is thrown above, the fields assigned so far stay changed and the
		// old channel list is kept.
		entryList.clear();
		for (int j = 0; j < list.size(); j++) {
			Map<String,Object> config = JsonObjectModel.objectValue(list.get(j));
			// Each channel object must carry a string "id". The whole map is kept as that
			// channel's configuration.
			String id = JsonObjectModel.stringValue(config.get("id"));
			ChannelEntry entry = new ChannelEntry();
			entry.setId(id);
			entry.setConfiguration(config);
			entryList.add(entry);
		}
	}
	
	/**
	 * Get the number of samples contained in this run.
	 * 
	 * @return The number of samples contained in this run.
	 */
	public long getSampleCount() {
		return sampleCount;
	}
	
	/**
	 * Set the number of samples for this run.
	 * 
	 * @param sampleCount The number of samples in this run.
	 */
	public void setSampleCount(long sampleCount) {
		this.sampleCount = sampleCount;
	}
	
	/**
	 * Increase the recorded sample count by the value provided.
	 * 
	 * @param sampleCount The value to add to the sample count of
	 * this run.
	 */
	public void incrSampleCount(long sampleCount) {
		this.sampleCount += sampleCount;
	}
	
	/**
	 * Returns the number of bytes we have a sample of.
	 * 
	 * This is the local target size of the parent RunInfoList object.
	 *  
	 * @return The number of bytes we have a sample of this source.
	 */
	public int getTargetSize() {
		// A RunInfo not yet attached to a list reports 0 here, and likewise for duration and local
		// start time.
		return parent == null ? 0 : parent.getTargetSize();
	}
	
	/**
	 * Returns the number of seconds this source can deliver.
	 * 
	 * This is the local target duration defined in the parent
	 * RunInfoList object.
	 *  
	 * @return The number of seconds this source can deliver.
	 */
	public double getDuration() {
		return parent == null ? 0 : parent.getDuration();
	}
	
	/**
	 * Return the start time of the source.
	 * 
	 * @return The start time of the source.
	 */
	public double getStartTime() {
		return startTime;
	}
	
	/**
	 * Set the source start time.
	 * 
	 * @param startTime The start time of the source.
	 */
	public void setStartTime(double startTime) {
		this.startTime = startTime;
	}
	
	/**
	 * Return the local start time of the parent RunInfoList object.
	 * 
	 * @return The local start time of the run.
	 */
	public double getLocalStartTime() {
		return parent == null ? 0 : parent.getLocalStartTime();
	}
	
	/**
	 * Return the parent list that this object is a member of.
	 * 
	 * @return The parent list in which this object is defined.
	 */
	public RunInfoList getParent() {
		return parent;
	}

	/**
	 * Set which RunInfoList class instance that this object is a
	 * member of.
	 * 
	 * @param parent The RunInfoList this instance is a member of.
	 */
	public void setParent(RunInfoList parent) {
		this.parent = parent;
	}
	
	/**
	 * Returns the linear formula to convert the timestamps of this
	 * source to local time.
	 * 
	 * @return The conversion formula.
	 */
	public Polynomial getTimeConversionFormula() {
		return timeConversionFormula;
	}
	
	/**
	 * Set the time conversion formula mapping this sample set's
	 * times to the absolute base. A copy is stored, rebased to the
	 * floor of its base value.
	 */
	public void setTimeConversionFormula(Polynomial timeConversionFormula) {
		
		this.timeConversionFormula = new Polynomial(timeConversionFormula);
		// The base is moved to its floor, for example 1234.7 becomes 1234.0. The second argument
		// is passed as 0.0.
		this.timeConversionFormula.rebaseCoefficients(
				Math.floor(this.timeConversionFormula.getBaseX()),0.0);
	}
	
	/* GLOBALS */
	private ChannelEntryList entryList = new ChannelEntryList();
	/**
	 * This default lets the host and port accessors work before setLocation is called.
	 */
	private String location = FetcherConstants.DEFAULT_SERVER_ADDRESS;
	/**
	 * The formula stays null until it is set or loaded; while null, getJsonObjectModel omits the
	 * formula keys.
	 */
	private Polynomial timeConversionFormula = null;
	private double startTime = 0;
	private long sampleCount = 0;
	private RunInfoList parent = null;
}
