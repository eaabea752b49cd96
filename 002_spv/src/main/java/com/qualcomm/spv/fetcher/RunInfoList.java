package com.qualcomm.spv.fetcher;

import com.qualcomm.spv.common.json.JsonObjectModel;
import com.qualcomm.spv.common.json.exceptions.JsonException;
import com.qualcomm.spv.common.json.exceptions.JsonSyntaxException;
import com.qualcomm.spv.common.json.exceptions.JsonTypeException;
import com.qualcomm.spv.fetcher.exceptions.FetcherException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A list of RunInfo objects, one per fetcher source, together with
 * the settings shared by the whole run.
 *
 */
public class RunInfoList {
	
	/**
	 * Top-level keys of the run file. Each entry under "sources" is one RunInfo's JSON object
	 * model.
	 */
	private static final String KEY_SOURCE_LIST = "sources";
	private static final String KEY_DURATION = "duration";
	private static final String KEY_LOCAL_START_TIME = "localStartTime";
	private static final String KEY_TARGET_SIZE = "targetSize";
	
	/**
	 * Returns the amount of time in seconds that we attempted to
	 * retrieve for this run.
	 * 
	 * @return The amount of time after localStartTime this run fetched.
	 */
	public double getDuration() {
		return duration;
	}
	
	/**
	 * Set the amount of time in seconds that we attempted to
	 * retrieve for this run.
	 * 
	 * @param duration The amount of time after localStartTime to record this run.
	 */
	public void setDuration(double duration) {
		this.duration = duration;
	}
	
	/**
	 * Returns the local start time for this run.
	 * 
	 * @return Start time of the run on the  local computer.
	 */
	public double getLocalStartTime() {
		return localStartTime;
	}
	
	/**
	 * Set the local start time for this run.
	 * 
	 * @param localStartTime Start time of the run on the local computer.
	 */
	public void setLocalStartTime(double localStartTime) {
		this.localStartTime = localStartTime;
	}
	
	/**
	 * Returns the number of bytes we have a sample of.
	 * 
	 * @return The number of bytes we collected.
	 */
	public int getTargetSize() {
		return targetSize;
	}
	
	/**
	 * Sets the number of bytes to capture.
	 * 
	 * @param targetSize The number of bytes to capture.
	 */
	public void setTargetSize(int targetSize) {
		this.targetSize = targetSize;
	}
	
	/**
	 * Save all configuration for this list to a JSON text file.
	 * 
	 * @param filename The path of the file in which to save the 
	 * results.
	 * @throws FetcherException Thrown if some aspect of the data to 
	 * save could not be validated.
	 * @throws IOException Thrown if the file could not be written for
	 * any reason.
	 */
	@SuppressWarnings("unchecked")
	public void saveFile(String filename) throws FetcherException,IOException {
		HashMap<String,Object> saveData = new HashMap<String,Object>();
		ArrayList<Object> sourceData = new ArrayList<Object>();
		Iterator<RunInfo> iter = runInfoList.iterator();
		while (iter.hasNext()) {
			RunInfo runInfo = iter.next();
			sourceData.add(runInfo.getJsonObjectModel());
		}
		saveData.put(KEY_LOCAL_START_TIME, localStartTime);
		saveData.put(KEY_DURATION, duration);
		saveData.put(KEY_TARGET_SIZE, targetSize);
		saveData.put(KEY_SOURCE_LIST, sourceData);
		String data;
		try {
			data = JsonObjectModel.toJsonString(saveData,FetcherConstants.MAX_PRECISION);
		} catch (JsonException e) {
			throw new FetcherException("Could not create JSON: " + e.getMessage());
		}
		// Opened without append, so any existing file is replaced; closed on a write failure too.
		try (FileWriter writer = new FileWriter(filename)) {
			writer.write(data);
		}
	}
	
	/**
	 * Load all values for this class object from a JSON file.
	 * 
	 * @param filename The filename source from which to read the values.
	 */
	@SuppressWarnings("unchecked")
	public void loadFile(String filename) throws JsonSyntaxException,IOException,JsonTypeException {
		FileReader fileReader = new FileReader(filename);
		// The list is cleared before parsing. If parsing or a type check fails, the list stays
		// empty while duration, target size and start time may keep their old values.
		runInfoList.clear();
		Map<String,Object> runData;
		try {
			runData = JsonObjectModel.objectValue(JsonObjectModel.fromJson(new BufferedReader(fileReader)));
		} finally {
			fileReader.close();
		}
		ArrayList<Object> sourceList = JsonObjectModel.arrayValue(runData.get(KEY_SOURCE_LIST));
		duration = JsonObjectModel.doubleValue(runData.get(KEY_DURATION));
		// The JSON value is read as a long and narrowed to int, so values outside the int range
		// wrap.
		targetSize = (int)JsonObjectModel.longValue(runData.get(KEY_TARGET_SIZE));
		localStartTime = JsonObjectModel.doubleValue(runData.get(KEY_LOCAL_START_TIME));
		Iterator<Object> iter = sourceList.iterator();
		while (iter.hasNext()) {
			Map<String,Object> conf = JsonObjectModel.objectValue(iter.next());
			RunInfo runInfo = new RunInfo();
			runInfo.loadFromJsonObjectModel(conf);
			// Setting the parent makes the source report this list's duration, target size and
			// local start time.
			runInfo.setParent(this);
			runInfoList.add(runInfo);
		}
	}
	
	/**
	 * Return the combined sample count of all sources.
	 * 
	 * @return The sum total of all sample counts in this listed.
	 */
	public long getSampleCount() {
		// Sum over all sources; an empty list gives 0.
		long sampleCount = 0;
		Iterator<RunInfo> iter = runInfoList.iterator();
		while (iter.hasNext()) {
			RunInfo runInfo = iter.next();
			sampleCount += runInfo.getSampleCount();
		}
		return sampleCount;
	}
	
	/**
	 * Append a RunInfo class object to this run info list.
	 * 
	 * @param runInfo An instance of RunInfo containing info on one
	 * of the data sources.
	 */
	public void add(RunInfo runInfo) {
		// The parent is overwritten, so a RunInfo added to two lists reports the settings of the
		// last one.
		runInfo.setParent(this);
		runInfoList.add(runInfo);
	}
	
	/**
	 * Retrieve a RunInfo class object from this run info list.
	 * 
	 * @param number The index number from which to fetch the RunInfo
	 * class object.
	 * @return An instance of RunInfo class from this list.
	 */
	public RunInfo get(int number) {
		// An index outside 0 to size()-1 throws IndexOutOfBoundsException.
		return runInfoList.get(number);
	}
	
	/**
	 * Retrieve a RunInfo class object from this run info list
	 * based on the provided location.
	 * 
	 * @param location A String representing the location URI
	 * of the RunInfo object to retrieve.
	 * 
	 * @return An instance of RunInfo containing info on one of the
	 * data sources.
	 */
	public RunInfo get(String location) {
		for (int i = 0; i < runInfoList.size(); i++) {
			// Returns the first source whose location matches exactly, or null if none does. A
			// null argument throws NullPointerException.
			if (location.equals(runInfoList.get(i).getLocation())) {
				return runInfoList.get(i);
			}
		}
		return null;
	}
	
	/**
	 * Return the number of entries in this RunInfoList object.
	 * 
	 * @return The number of entries in this RunInfoList object.
	 */
	public int size() {
		return runInfoList.size();
	}
	
	/**
	 * Resize the internal list to the provided size.
	 * 
	 * @param size The desired size of the new list.
	 */
	public void resize(int size) {
		while (runInfoList.size() > size) {
			runInfoList.remove(runInfoList.size() - 1);
		}
		while (runInfoList.size() < size) {
			RunInfo runInfo = new RunInfo();
			runInfo.setParent(this);
			runInfoList.add(runInfo);
		}
	}
	
	/**
	 * Remove all data sources from this list.
	 */
	public void clear() {
		// Duration, local start time and target size are not reset, and the removed RunInfo
		// objects keep this list as their parent.
		runInfoList.clear();
	}
	
	
	/* GLOBALS */
	private double duration = 0;
	private double localStartTime = 0;
	private int targetSize = 0;
	private ArrayList<RunInfo> runInfoList = new ArrayList<RunInfo>();
}
