/*
 * Holds the fixed strings and the one number used for the request protocol: endpoint paths,
 * request parameter names, keys for status, data, channel-setup, hello and error entries, buffer
 * and function type names, status values and a query size limit. Every member is a public static
 * final constant, so other classes read them as ProtocolConstants.X without creating an instance.
 * Because each is a compile-time constant, the Java compiler copies its value into every class
 * that uses it, so a changed value only reaches classes that are recompiled.
 */
package com.qualcomm.spv.quicstat;

public class ProtocolConstants
{
	// URI Paths
	public static final String URI_STARTSESSION = "/api/startSession";
	/**
	 * Every path in this group begins with /api/ and has no query part; request parameters are
	 * named separately by the PARAM_ constants below.
	 */
	public static final String URI_STOPSESSION = "/api/stopSession";
	public static final String URI_SETSESSIONTIMEOUT = "/api/setSessionTimeout";
	public static final String URI_START = "/api/start";
	public static final String URI_STOP = "/api/stop";
	public static final String URI_MASTERSTOP = "/api/masterStop";
	public static final String URI_STOPALLDATABASES = "/api/stopAllDatabases";
	public static final String URI_RESET = "/api/reset";
	public static final String URI_CHANNELLIST = "/api/channelList";
	public static final String URI_CONFIGCHANNEL = "/api/configChannel";
	public static final String URI_ADDCHANNEL = "/api/addChannel";
	public static final String URI_REMOVECHANNEL = "/api/removeChannel";
	public static final String URI_DATA = "/api/data";
	public static final String URI_ADDCHANNELINPUT = "/api/addChannelInput";
	public static final String URI_REMOVECHANNELINPUT = "/api/removeChannelInput";
	public static final String URI_ADDCHANNELOUTPUT = "/api/addChannelOutput";
	public static final String URI_REMOVECHANNELOUTPUT = "/api/removeChannelOutput";
	public static final String URI_ADDCHANNELTRIGGER = "/api/addChannelTrigger";
	public static final String URI_REMOVECHANNELTRIGGER = "/api/removeChannelTrigger";
	public static final String URI_CHANNELSPECIFICATIONS = "/api/channelSpecifications";
	public static final String URI_TRIGGERLIST = "/api/triggerList";
	public static final String URI_SETTRIGGER = "/api/setTrigger";
	public static final String URI_GETTRIGGER = "/api/getTrigger";
	public static final String URI_LOGLEVEL = "/api/logLevel";
	public static final String URI_LOGGERLIST = "/api/loggerList";
	public static final String URI_METRICS = "/api/metrics";
	public static final String URI_HELLO = "/api/hello";

	// Parameter Names
	public static final String PARAM_SESSIONID = "sessionId";
	public static final String PARAM_RESET = "reset";
	public static final String PARAM_TIMEOUT = "timeout";
	public static final String PARAM_SALT = "salt";
	public static final String PARAM_HIDDEN = "hidden";
	public static final String PARAM_ID = "id";
	public static final String PARAM_ON = "on";
	public static final String PARAM_PERSIST = "persist";
	/**
	 * The Java name says CONFIG, but the string it holds is the shorter conf.
	 */
	public static final String PARAM_CONFIG = "conf";
	public static final String PARAM_FUNCTION = "function";
	/**
	 * Several parameter names equal key names further down: PARAM_SESSIONID and KEY_SESSIONID are
	 * both sessionId, and PARAM_STARTTIME and KEY_STARTTIME are both startTime. They are separate
	 * constants, so renaming one leaves the other unchanged.
	 */
	public static final String PARAM_STARTTIME = "startTime";
	public static final String PARAM_DURATION = "duration";
	public static final String PARAM_TARGETSIZE = "targetSize";
	/**
	 * These three ID parameters use plain names without an Id suffix: trigger, input and output.
	 */
	public static final String PARAM_TRIGGER_ID = "trigger";
	public static final String PARAM_INPUT_ID = "input";
	public static final String PARAM_OUTPUT_ID = "output";
	public static final String PARAM_FILTERCONFIG = "filter";
	public static final String PARAM_VALUE = "value";

	// Status Keys
	public static final String KEY_SESSIONID = "sessionId";
	public static final String KEY_STATUS = "status";
	public static final String KEY_ERRORS = "errors";
	public static final String KEY_ENTRIES = "entries";
	public static final String KEY_STARTTIME = "startTime";
	public static final String KEY_DURATION = "duration";
	public static final String KEY_METRICS = "metrics";
	public static final String KEY_CATEGORIES = "categories";

	// Data Keys
	public static final String KEY_DATA_TIMESTAMP = "x";
	/**
	 * Unlike the other key groups, the data keys are single letters, so code that reads a data
	 * entry has to use these constants rather than the words timestamp or value.
	 */
	public static final String KEY_DATA_VALUE = "y";
	public static final String KEY_DATA_MARKERTEXT = "m";
	public static final String KEY_DATA_STRINGTEXT = "t";

	// Channel Setup Keys
	public static final String KEY_CHANNELSETUP_ID = "id";
	/**
	 * KEY_CHANNELSETUP_ID, KEY_ERRORS_ID and PARAM_ID all hold id; the string alone does not tell
	 * which one applies, only the place it is used.
	 */
	public static final String KEY_CHANNELSETUP_NAME = "name";
	public static final String KEY_CHANNELSETUP_DESCRIPTION = "description";
	public static final String KEY_CHANNELSETUP_TYPE = "type";
	public static final String KEY_CHANNELSETUP_UNITS = "units";
	public static final String KEY_CHANNELSETUP_FUNCTIONS = "functions";
	public static final String KEY_CHANNELSETUP_HIDDEN = "hidden";
	public static final String KEY_CHANNELSETUP_DISABLED = "disabled";
	public static final String KEY_CHANNELSETUP_GROUPS = "groups";

	// "hello" keys
	public static final String KEY_HELLO_RECV_TIME = "recvTime";
	public static final String KEY_HELLO_XMIT_TIME = "xmitTime";

	// Buffer Types
	public static final String BUFFERTYPE_DOUBLE = "double";
	public static final String BUFFERTYPE_LONG = "long";
	public static final String BUFFERTYPE_MARKER = "marker";
	public static final String BUFFERTYPE_STRING = "string";
	public static final String BUFFERTYPE_VOID = "void";
	public static final String BUFFERTYPE_BINARY = "binary";

	// Status Values
	public static final String STATUS_OK = "ok";
	/**
	 * Status values are lower case, while the specific error code ERRORS_NOSESSION below is upper
	 * case.
	 */
	public static final String STATUS_ERROR = "error";

	// Function Types
	public static final String FUNCTION_RAW = "raw";
	public static final String FUNCTION_SCREEN = "screen";
	public static final String FUNCTION_MEAN = "mean";
	public static final String FUNCTION_MIN = "min";
	public static final String FUNCTION_MAX = "max";

	// Error Entry Keys
	public static final String KEY_ERRORS_ID = "id";
	public static final String KEY_ERRORS_TEXT = "text";

	// Specific Errors
	public static final String ERRORS_NOSESSION = "NOSESSION";

	// Special Channel Names
	public static final String CHANNEL_SERVERMESSAGES = "serverMessages";

	// Maximum Bytes GETs In Query String
	public static final int MAX_GET_QUERY_STRING_BYTES = 2048;

}
