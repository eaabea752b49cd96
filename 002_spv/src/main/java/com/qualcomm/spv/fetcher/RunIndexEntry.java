package com.qualcomm.spv.fetcher;

/**
*
* This class is used by the RunIndex class to represent a single
* entry in a runlist file.
*
*/
public class RunIndexEntry {
	/**
	 * Retrieve the id of this entry.
	 * 
	 * @return The id.
	 */
	public String getId() {
		return id;
	}
	
	/**
	 * Set the id of this entry.
	 * 
	 * @param id The id.
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Retrieve the public label of this entry.
	 * 
	 * @return The label.
	 */
	public String getLabel() {
		return label;
	}
	
	/**
	 * Set the public label of this entry.
	 *
	 * @param label The label.
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	
	/**
	 * Retrieve the sample count of this entry.
	 * 
	 * @return The sample count.
	 */
	public long getSampleCount() {
		return sampleCount;
	}
	
	/**
	 * Set the sample count of this entry.
	 *
	 * @param sampleCount The sample count.
	 */
	public void setSampleCount(long sampleCount) {
		this.sampleCount = sampleCount;
	}
	
	/**
	 * The directory name of the run within the harmonised
	 * run database.
	 * 
	 * @return The directory name.
	 */
	public String getDirName() {
		return dirName;
	}
	
	/**
	 * Set the directory name for this entry.
	 * 
	 * @param dirName The directory name.
	 */
	public void setDirName(String dirName) {
		this.dirName = dirName;
	}
	
	/**
	 * Get the run time of this entry.
	 * 
	 * @return The run time.
	 */
	public double getRunTime() {
		return runTime;
	}
	
	/**
	 * Set the run time of this entry.
	 * 
	 * @param runTime The run time.
	 */
	public void setRunTime(double runTime) {
		// The value is stored unrounded. Rounding to the timestamp precision happens only when
		// RunIndex writes it.
		this.runTime = runTime;
	}
	
	/* GLOBALS */
	private String id = "";
	/**
	 * Defaults are empty strings and zero, so an entry saved without setters writes empty and 0
	 * columns.
	 */
	private String label = "";
	private long sampleCount = 0;
	private double runTime = 0;
	private String dirName = "";
}
