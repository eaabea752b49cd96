/*
 * Keeps shared constants for the fetcher: output file names, the default capture and timestamp
 * settings that FetcherConfig starts from, and the application name and title.
 */
package com.qualcomm.spv.fetcher;

/**
 * Placeholder that keeps various constants necessary for execution of SPV Fetcher in a single file.
 */
public class FetcherConstants
{
	public static final int MAX_PRECISION = 9;

	/**
	 * Reading these loads Messages, so its resource bundle must be available when this class
	 * initializes.
	 */
	public static final String APPNAME = Messages.APPNAME;
	public static final String APPTITLE = Messages.APPTITLE;

	public static final String XUDAS_OUTPUT_FORMAT = "xudas";

	public static final String LOGO_IMAGE = "fetcher/applogo.png";


	public static final int DEFAULT_TIMESTAMP_PRECISION = 6;
	public static final int DEFAULT_TARGET_SIZE = 10; //Default buffer size.
	public static final int DEFAULT_COLLECTION_TIME = 60;
	public static final int DEFAULT_SAMPLING_INTERVAL_MS = 500;
	public static final boolean DEFAULT_CORRELATE_CSV = false;

	public static final String DEFAULT_SERVER_ADDRESS = "127.0.0.1:8000";
	/**
	 * The default salt is the application name taken from the resource bundle.
	 */
	public static final String DEFAULT_SERVER_SALT = APPNAME;

	public static final String DEFAULT_RUN_INDEX_FILENAME = "runIndex.csv";	

	public static final String DEFAULT_CHANNELIST_FILENAME = "channels.csv";	
	public static final String DEFAULT_RUN_INFO_FILENAME = "run.json";	
	public static final String DEFAULT_CORRELATED_FILENAME = "correlated.csv";		
	public static final String DEFAULT_STATS_FILENAME = "stats.csv";		

	public static final String DEFAULT_OUTPUT_FORMAT = "csv";
	/**
	 * FetcherConfig.setWorkspace turns a relative workspace such as this one into a canonical or
	 * absolute path.
	 */
	public static final String DEFAULT_WORKSPACE = "results";

}
