package com.qualcomm.spv.fetcher.pqm.point;

/**
 * Interface all data points must implement.
 * Each data point is a single point of data which
 * can be stored that has a timestamp.
 */
public interface DataPoint
{
	/**
	 * Gets the timestamp for this data point.
	 *
	 * @return the timestamp of the data point
	 */
	public double getTimestamp();

	/**
	 * Sets the timestamp for this data point.
	 *
	 * @param timestamp the timestamp of the data point
	 */
	public void setTimestamp(double timestamp);

	/**
	 * Copies the data point to another data point.
	 * 
	 * Copy all the values to dst.
	 *
	 * @param dst The destination point.
	 */
	public void copyTo(DataPoint dst);
}
