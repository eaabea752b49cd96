package com.qualcomm.spv.fetcher.capture;

import com.qualcomm.spv.fetcher.RunInfo;

/**
 * Called once per "errors" entry before it is logged. This can happen on the caller of start or
 * stop, or on the polling thread.
 */
public interface ServerMessageListener {

	
	/**
	 * Handle messages returned as part of the {@code "errors"} array.
	 * The message's {@code "id"} field is held as the code and the {@code "text"} field is held as
	 * the text.
	 * @param runInfo run the message belongs to.
	 * @param code string value extracted from the {@code "id"} field of a single entry of the {@code "errors"} array.
	 * @param text string value extracted from the {@code "text"} field of a single entry of the {@code "errors"} array.
	 */
	void onServerMessage(RunInfo runInfo,String code, String text); 
}
