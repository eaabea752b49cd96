/*
 * Loads every user-facing string once, when the class initializes, from the fetcher/messages
 * resource bundle into public constants. Each constant is filled by getString, using its own field
 * name as the key, so a key missing from the bundle yields a marked placeholder instead of an
 * exception. Static fields initialize in textual order, so the bundle is in place before any
 * constant asks for a key.
 */
package com.qualcomm.spv.fetcher;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * getBundle without a Locale uses the JVM default locale, so these texts follow the locale in
 * effect when the class first loads.
 */
public class Messages
{
	// Must be initialized before the message constants below
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("fetcher/messages");
	
	/**
	 * Private so the class is never instantiated; only the static constants are used.
	 */
	private Messages()
	{
		//Not called
	}

	/**
	 * If a constant were declared above the bundle field, getString would see a null bundle and
	 * throw a NullPointerException, which is not caught and fails class initialization. APPNAME
	 * also serves as FetcherConstants.APPNAME and as the default server salt.
	 */
	public static final String APPNAME = getString("APPNAME");
	public static final String APPTITLE = getString("APPTITLE");
	/**
	 * Each constant is read once, so a change to the bundle at runtime does not update these
	 * values.
	 */
	public static final String BACK = getString("BACK");
	public static final String CAPTURE_DATA = getString("CAPTURE_DATA");
	public static final String CONFIGURE_CHANNELS = getString("CONFIGURE_CHANNELS");
	public static final String COPYRIGHT = getString("COPYRIGHT");
	public static final String FINISH = getString("FINISH");
	public static final String NONE = getString("NONE");
	public static final String PROCESS_DATA = getString("PROCESS_DATA");
	public static final String RUN_LABEL = getString("RUN_LABEL");
	public static final String START = getString("START");
	public static final String STOP = getString("STOP");		
	public static final String BROWSE = getString("BROWSE");
	public static final String CANCEL = getString("CANCEL");
	public static final String NEXT = getString("NEXT");
	public static final String SERVER_NAME = getString("SERVER_NAME");
	public static final String SERVER_PORT = getString("SERVER_PORT");
	public static final String WORKSPACE = getString("WORKSPACE");
	public static final String APPLY = getString("APPLY");
	public static final String CHANNELS = getString("CHANNELS");
	public static final String DESCRIPTION = getString("DESCRIPTION");
	public static final String SELECTED_CHANNELS = getString("SELECTED_CHANNELS");
	public static final String DATA_FUNCTION = getString("DATA_FUNCTION");
	public static final String INVALID_PORT = getString("INVALID_PORT");
	public static final String INVALID_HOSTNAME = getString("INVALID_HOSTNAME");
	public static final String ENTER_SERVER_NAME = getString("ENTER_SERVER_NAME");
	public static final String ENTER_SERVER_PORT = getString("ENTER_SERVER_PORT");
	public static final String ENTER_WORKSPACE = getString("ENTER_WORKSPACE");
	public static final String TITLE_CAPTURE_SETUP = getString("TITLE_CAPTURE_SETUP");
	public static final String OK = getString("OK");
	public static final String TITLE_SERVER_MESSAGES = getString("TITLE_SERVER_MESSAGES");
	public static final String TITLE_SELECT_CHANNELS = getString("TITLE_SELECT_CHANNELS");
	public static final String CLEAR = getString("CLEAR");
	public static final String CUSTOM_LABEL = getString("CUSTOM_LABEL");
	public static final String CAPTURE_OPTIONS = getString("CAPTURE_OPTIONS");
	public static final String SAMPLE_COUNT = getString("SAMPLE_COUNT");
	public static final String SPS = getString("SPS");
	/**
	 * These two are declared as Object although getString returns a String, so callers need
	 * toString or a cast to use them as text.
	 */
	public static final Object COULDNT_GET_CHANNEL_LIST = getString("COULDNT_GET_CHANNEL_LIST");
	public static final Object UNKNOWN_SERVER_ADDRESS = getString("UNKNOWN_SERVER_ADDRESS"); 
	public static final String COULDNT_START_CAPTURE = getString("COULDNT_START_CAPTURE");
	public static final String ELAPSED_TIME = getString("ELAPSED_TIME");
	public static final String SELECT_FILTER = getString("SELECT_FILTER");
	public static final String LABEL_FILTER = getString("LABEL_FILTER");
	public static final String TITLE_PROCESS_DATA_SETUP = getString("TITLE_PROCESS_DATA_SETUP");
	public static final String LABEL_CORRELATE_FILTER = getString("LABEL_CORRELATE_FILTER");
	public static final String WORKSPACE_DOES_NOT_EXIST = getString("WORKSPACE_DOES_NOT_EXIST");
	public static final String TIME_PRECISION = getString("TIME_PRECISION");
	public static final String SELECT_TIME_STAMP_PRECISION = getString("SELECT_TIME_STAMP_PRECISION");
	/**
	 * The key must match the bundle entry exactly, trailing underscore included.
	 */
	public static final String A_LOWER_TIMESTAMP_PRECISION_ = getString("A_LOWER_TIMESTAMP_PRECISION_");
	public static final String OUTPUT_FILE = getString("OUTPUT_FILE");
	public static final String THIS_WILL_OVERWRITE = getString("THIS_WILL_OVERWRITE");
	public static final String TITLE_CORRELATED_CSV_FILTER = getString("TITLE_CORRELATED_CSV_FILTER");
	public static final String DESC_CORRELATED_CSV_FILTER = getString("DESC_CORRELATED_CSV_FILTER");
	public static final String GENERATE = getString("GENERATE");
	public static final String CAPTURE_LABEL = getString("CAPTURE_LABEL");
	public static final String NO_CAPTURES_FOUND = getString("NO_CAPTURES_FOUND");
	public static final String COULDNT_LOAD_RUNINFO = getString("COULDNT_LOAD_RUNINFO");
	public static final String CORRELATING = getString("CORRELATING");
	public static final String OPERATION_COMPLETED = getString("OPERATION_COMPLETED");
	public static final String OPERATION_FAILED = getString("OPERATION_FAILED");
	public static final String COULDNT_WRITE_FILE = getString("COULDNT_WRITE_FILE");
	public static final String STARTING = getString("STARTING");
	public static final String COMPLETED = getString("COMPLETED");
	public static final String SAMPLES_PROCESSED = getString("SAMPLES_PROCESSED");
	public static final String FAILED = getString("FAILED");
	public static final String CANCEL_WAS_SUCCESSFUL = getString("CANCEL_WAS_SUCCESSFUL");
	public static final String STATS = getString("STATS");
	public static final String TITLE_CHANNEL_STATISTICS = getString("TITLE_CHANNEL_STATISTICS");
	public static final String CHANNEL_NAME = getString("CHANNEL_NAME");
	public static final String MIN = getString("MIN");
	public static final String MEAN = getString("MEAN");
	public static final String MAX = getString("MAX");
	public static final String SOURCE = getString("SOURCE");
	public static final String FUNCTION = getString("FUNCTION");
	/**
	 * New constants must be added after RESOURCE_BUNDLE, and their key has to exist in the bundle,
	 * or the placeholder is used.
	 */
	public static final String NO_SOURCES_CONFIGURED = getString("NO_SOURCES_CONFIGURED");
	
	private static String getString(String key)
	{
		String value;
		// Only a missing key is caught here. A missing bundle already fails in the getBundle call
		// above, which throws MissingResourceException during class initialization.
		try
		{
			value = RESOURCE_BUNDLE.getString(key);
		}
		catch(MissingResourceException e)
		{
			// The char concatenates as text because key is a String. Example: a missing key FOO
			// yields "!FOO!".
			value = '!' + key + '!';
		}
		// Never null: the result is either the bundle text or the placeholder.
		return value;
	}
}
