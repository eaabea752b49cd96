package com.qualcomm.spv.fetcher.capture;

import com.qualcomm.spv.fetcher.ChannelEntry;
import com.qualcomm.spv.fetcher.exceptions.FetcherException;

import java.util.Map;

/**
 * The ChannelDataListener interface is the interface
 * class to be implemented by interested ChannelEntry
 * change observers
 */
public interface ChannelDataListener
{
	/**
	 * This method is called when a capture has been started for a given channel entry.
	 * @param channelEntry Channel entry referenced being responsible for triggering the notification
	 * @param timeS Time in seconds
	 * @throws FetcherException
	 */
	public void onStart(ChannelEntry channelEntry, double timeS) throws FetcherException;
	/**
	 * This method is called when a capture sample has been collected for the given channel entry
	 * @param channelEntry Channel entry referenced being responsible for triggering the notification
	 * @param timeS Time in seconds
	 * @param value Value collected of the channel entry
	 * @throws FetcherException
	 */
	public void onEntry(ChannelEntry channelEntry, double timeS, Map<String, Object> value) throws FetcherException;
	/**
	 * This method is called when a capture has been stopped for a given channel entry.
	 * @param channelEntry Channel entry referenced being responsible for triggering the notification
	 * @throws FetcherException
	 */
	public void onStop(ChannelEntry channelEntry) throws FetcherException;
}
