package com.qualcomm.spv.fetcher.capture;

import com.qualcomm.spv.fetcher.RunInfo;
import com.qualcomm.spv.fetcher.exceptions.FetcherException;

/**
 * The ChannelControlListener interface is the interface
 * class to be implemented by interested ChannelControl
 * state change event consumers
 */
public interface ChannelControlListener
{
	/**
	 * The ChannelControlListener interface notification
	 * to indicate capture has been started
	 * @param runInfo Run information instance for the capture starting
	 * @throws FetcherException
	 */
	public void onStart(RunInfo runInfo) throws FetcherException;
	/**
	 * The ChannelControlListener interface notification
	 * to indicate capture has been stopped
	 * @param runInfo Run information instance for the capture stopping
	 * @throws FetcherException
	 */
	public void onStop(RunInfo runInfo) throws FetcherException;
	/**
	 * The ChannelControlListener interface notification
	 * to indicate a query for capture has been started
	 * @param runInfo Run information instance for the capture querying 
	 * @throws FetcherException
	 */
	public void onQuery(RunInfo runInfo) throws FetcherException;
}
