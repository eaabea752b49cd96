package com.qualcomm.spv.fetcher;

import java.io.File;
import java.io.IOException;

/**
 * This class is a placeholder for configurations of the SPV Fetcher application.
 * <br><u>Note</u>: This class is NOT a singleton and its fields are static.
 */
public class FetcherConfig
{
	/**
	 * Only static members; never instantiated.
	 */
	private FetcherConfig()
	{
		// Not instantiated
	}

	/**
	 * Get the current workspace folder
	 * @return The workspace folder
	 */
	public static String getWorkspace()
	{
		return workspace;
	}

	/**
	 * Set the current workspace folder
	 * @param workspace The workspace folder
	 */
	public static void setWorkspace(String workspace)
	{
		// A relative path resolves against the JVM working directory, and the canonical form also
		// removes "." and ".." segments. On IOException the absolute path is kept without that
		// normalization.
		File dir = new File(workspace);
		try
		{
			FetcherConfig.workspace = dir.getCanonicalPath();
		}
		catch(IOException e)
		{
			//Try absolute path in the case of IOException.
			FetcherConfig.workspace = dir.getAbsolutePath();
		}
	}

	/**
	 * Get the timestamp precision
	 * @return The timestamp precision
	 */
	public static int getTimestampPrecision()
	{
		return timestampPrecision;
	}

	/**
	 * Set the timestamp precision
	 * @param timestampPrecision The timestamp precision
	 */
	public static void setTimestampPrecision(int timestampPrecision)
	{
		FetcherConfig.timestampPrecision = timestampPrecision;
	}

	/**
	 * Get the target size of buffers created by the capture service
	 * @return The size of buffers
	 */
	public static int getTargetSize()
	{
		return targetSize;
	}

	/**
	 * Set the target size of buffers created by the capture service
	 * @param targetSize The size of buffers
	 */
	public static void setTargetSize(int targetSize)
	{
		FetcherConfig.targetSize = targetSize;
	}

	/**
	 * Get the sampling interval (in milliseconds) for the capture service
	 * @return The sampling interval
	 */
	public static int getSamplingInterval()
	{
		return samplingInterval;
	}

	/**
	 * Set the sampling interval (in milliseconds) for the capture service
	 * @param samplingInterval The sampling interval
	 */
	public static void setSamplingInterval(int samplingInterval)
	{
		FetcherConfig.samplingInterval = samplingInterval;
	}

	/**
	 * Gets the salt used on communications with the server.
	 * @return The server salt.
	 */
	public static String getServerSalt()
	{
		return serverSalt;
	}

	/**
	 * Sets the salt used on communications with the server.
	 * @param serverSalt The server salt.
	 */
	public static void setServerSalt(String serverSalt)
	{
		FetcherConfig.serverSalt = serverSalt;
	}
	
	/**
	 * The default is stored as given, so getWorkspace returns the relative "results" until
	 * setWorkspace is called.
	 */
	private static String workspace = FetcherConstants.DEFAULT_WORKSPACE;
	private static int timestampPrecision = FetcherConstants.DEFAULT_TIMESTAMP_PRECISION;
	private static int targetSize = FetcherConstants.DEFAULT_TARGET_SIZE;
	private static int samplingInterval = FetcherConstants.DEFAULT_SAMPLING_INTERVAL_MS;
	/**
	 * Defaults to the application name from the message bundle; all these fields are static and
	 * shared by every caller.
	 */
	private static String serverSalt = FetcherConstants.DEFAULT_SERVER_SALT;
}
