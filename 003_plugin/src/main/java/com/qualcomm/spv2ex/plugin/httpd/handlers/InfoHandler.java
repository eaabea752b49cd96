/*
 * Answers an HTTP info request with a JSON object that lets a client check it matches the plug-in.
 * The object holds the API id and version, the plug-in's bundle version, the Eclipse platform
 * version and the current time in seconds. JsonResponseMessage opens the object and, when the
 * JSONP parameter is a valid callback name, wraps it in that call. If any step throws, the caller
 * gets an UNKNOWN error response instead.
 */
package com.qualcomm.spv2ex.plugin.httpd.handlers;

import com.qualcomm.spv.common.json.JsonWriter;
import com.qualcomm.spv.httpd.HTTPConnection;
import com.qualcomm.spv.httpd.HTTPRequestHandler;
import com.qualcomm.spv.httpd.HTTPResponse;
import com.qualcomm.spv2ex.plugin.Activator;
import com.qualcomm.spv2ex.plugin.httpd.APIConstants;
import com.qualcomm.spv2ex.plugin.httpd.APIError;
import com.qualcomm.spv2ex.plugin.httpd.JsonResponseMessage;
import com.qualcomm.spv2ex.plugin.httpd.ResponseUtils;

import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Platform;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * getting information about the plug-in that help verify the client
 * and plugin might be in sync
 *
 */
public class InfoHandler extends HTTPRequestHandler {
	private Logger logger = LoggerFactory.getLogger(InfoHandler.class);
	
	public HTTPResponse doRequest(HTTPConnection conn) {
		this.logger.trace("doRequest()");
		// The object is already opened here, so the labels below are written straight into it.
		JsonResponseMessage mesg = new JsonResponseMessage(conn.getParam(APIConstants.PARAM_JSONP));
		HTTPResponse resp = null;
		try {
			JsonWriter writer = mesg.getWriter();
			
			// write out api info block
			writer.appendLabel(APIConstants.JSON_LABEL_API);
			writer.startObject();
			writer.appendLabel(APIConstants.JSON_LABEL_ID);
			writer.appendString(APIConstants.API_ID);
			writer.appendLabel(APIConstants.JSON_LABEL_VERSION);
			writer.appendDouble(APIConstants.API_VERSION, 4);
			writer.endObject();
			
			// write out the plugin versions
			writer.appendLabel(APIConstants.JSON_LABEL_PLUGIN);
			// Platform.getBundle returns null when no bundle has that id, and the resulting
			// exception is caught below and becomes the error response.
			writer.appendString(this.cleanVersion(Platform.getBundle(Activator.PLUGIN_ID).getHeaders().get("Bundle-Version")));
			writer.appendLabel(APIConstants.JSON_LABEL_ECLIPSE);
			writer.appendString(this.cleanVersion(Platform.getBundle("org.eclipse.platform").getVersion().toString()));
			
			// creation timestamp
			writer.appendLabel(APIConstants.JSON_LABEL_TIMESTAMP);
			Date date = new Date();
			// Milliseconds divided by 1000.0 give fractional seconds, so 1500 ms becomes 1.5.
			writer.appendDouble(date.getTime()/1000.0, APIConstants.TIMESTAMP_PRECISION);

			// getResponse writes the status and closes the object, then clears the writer, so
			// close afterwards has nothing left to do.
			resp = mesg.getResponse();
			mesg.close();
		} catch (Exception e) {
			this.logger.error("Error creating response ", e);
		}
		
		return (resp != null) ? resp 
				: ResponseUtils.getErrorResponse(conn.getParam(APIConstants.PARAM_JSONP), APIError.UNKNOWN);
	}
	
	/**
	 * Keeps only the first three dot-separated parts, so "3.8.2.v2012" becomes "3.8.2". With fewer
	 * than three parts, as in "3.8", the tokenizer runs out, and a warning plus "0.0.0" is
	 * returned instead.
	 */
	private String cleanVersion(String version) {
		StringTokenizer st = new StringTokenizer(version, ".");
		try {
			StringBuffer newVersion = new StringBuffer();
			newVersion.append(st.nextElement().toString()).append('.');
			newVersion.append(st.nextElement().toString()).append('.');
			newVersion.append(st.nextElement().toString());
			return newVersion.toString();
		} catch (NoSuchElementException e) {
			
		}
		this.logger.warn("Bad version number [" + version + "]");
		return "0.0.0";
	}

}
