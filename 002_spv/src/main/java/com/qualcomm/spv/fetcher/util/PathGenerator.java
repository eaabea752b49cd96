/*
 * Builds output names and paths for the fetcher and wraps directory creation and removal so that
 * failures surface as FetcherException; run directories are named host.port.
 */
package com.qualcomm.spv.fetcher.util;

import com.qualcomm.spv.fetcher.ChannelEntry;
import com.qualcomm.spv.fetcher.RunInfo;
import com.qualcomm.spv.fetcher.exceptions.FetcherException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PathGenerator
{

	/**
	 * Returns a 14-digit local-time stamp in year-to-second order, so the names sort in time order
	 * as text; a new formatter is made on each call.
	 */
	public static String generateTimestampName(Date date)
	{
		SimpleDateFormat format;

		format = new SimpleDateFormat("yyyyMMddHHmmss");
		return format.format(date);
	}

	public static File mkdirs(String filename) throws FetcherException
	{
		File currentDir = new File(filename);

		// An existing path is returned as it is, even when it is a plain file.
		if (!currentDir.exists()) {
			try {
				if (!currentDir.mkdirs()) {
					throw new FetcherException("Could not make directory " + filename);
				}
			} catch (Exception e) {
				throw new FetcherException("Could not make directory " + filename + ": " + e.getMessage());
			}
		}

		return currentDir;
	}

	public static File rmdir(String filename) throws FetcherException
	{
		File currentDir = new File(filename);

		if (currentDir.exists()) {
			try {
				// File.delete removes only a file or an empty directory, so a non-empty directory
				// ends in FetcherException.
				if (!currentDir.delete()) {
					throw new FetcherException("Could not remove directory " + filename);
				}
			} catch (Exception e) {
				throw new FetcherException("Could not remove directory " + filename + ": " + e.getMessage());
			}
		}

		return currentDir;
	}

	public static String getRunInfoDirectory(RunInfo runInfo)
	{
		return runInfo.getServerHostname() + "." + runInfo.getServerPort();
	}

	public static String getChannelEntryCSVPath(RunInfo runInfo, ChannelEntry entry)
	{
		return getRunInfoDirectory(runInfo) + "/" + entry.getId() + "." + entry.getFunction() + ".csv";
	}
}
