/*
 * Holds the fixed values of the plug-in's HTTP API: the server and API identifiers, the API
 * version, the URI path each request handler is registered under, the JSON status values and field
 * labels, and the query parameter names the handlers read from a connection.
 */
package com.qualcomm.spv2ex.plugin.httpd;

/**
 * Defines constants for the SPV2Ex API.
 *  
 */
public class APIConstants {
    /**
     * The SPV2Ex Plug-In server id.
     */
    public static final String SERVER_ID = "spv2ex";
    
    public static final int TIMESTAMP_PRECISION = 3;
    
    public static final String API_ID = "spv2ex";
    public static final double API_VERSION = 1.1;

    /**
     * SPVServer registers one handler per path, passing "^" plus the path as the pattern; none of
     * these paths is a prefix of another, so each request path can match only its own entry.
     */
    public static final String URI_INFO = "/spv2ex/info";
    public static final String URI_CONSOLE = "/spv2ex/console";
    public static final String URI_OPENFILE = "/spv2ex/openFile";
    public static final String URI_OPENWORKSPACEFILE = "/spv2ex/openWorkspaceFile";
    public static final String URI_SEARCH = "/spv2ex/search";

    /**
     * These are the two values a response can carry under the JSON_LABEL_STATUS field.
     */
    public static final String JSON_STATUS_OK    = "ok";
    public static final String JSON_STATUS_ERROR = "error";
    
    public static final String JSON_LABEL_STATUS = "status";
    public static final String JSON_LABEL_ERRORS = "errors";

    public static final String JSON_LABEL_VERSION  = "version";
    public static final String JSON_LABEL_PLUGIN   = "plugin";
    public static final String JSON_LABEL_API      = "api";
    public static final String JSON_LABEL_ID       = "id";
    public static final String JSON_LABEL_ECLIPSE  = "eclipse";
            
    public static final String JSON_LABEL_TIMESTAMP = "timestamp";
    
    /**
     * Handlers read these with conn.getParam and treat a null result as an absent parameter.
     */
    public static final String PARAM_MESSAGE = "msg";
    public static final String PARAM_FILE = "file";
    /**
     * The jsonp value is passed unchanged to ResponseUtils as the callback name; a null value
     * gives a plain JSON response.
     */
    public static final String PARAM_JSONP = "jsonp";
    public static final String PARAM_LINE_NUMBER = "line";
    public static final String PARAM_METHOD = "method";
    public static final String PARAM_TEXT = "text";
}
