package com.qualcomm.spv.fetcher.pqm;

/**
 * This is an interface that will be used when the class running the filter wants to recieve
 * updates throughout the processing.
 *
 */
public interface DataFilterListener {
	
	/**
	 * Indicates that filtering has started
	 */
	public void onStartFilter();
	
	/**
	 * Indicates that filtering has completed
	 * @param processedCount number of the processed entries
	 */
	public void onComplete(long processedCount);
	
	/**
	 * Update the status of the filter
	 * @param processedCount number of the processed entries
	 * @param totalCount number for "to be processed" entries
	 */
	public void onStatusUpdate(long processedCount, long totalCount);

	/**
	 * Indicates that filtering has errored out
	 * @param processedCount number of the processed entries
	 * @param errorMessage the error message
	 */
	public void onFailure(long processedCount, String errorMessage);
	
	/**
	 * Indicates that filtering has been cancelled
	 * @param processedCount number of the processed entries
	 */
	public void onCancel(long processedCount);
}
