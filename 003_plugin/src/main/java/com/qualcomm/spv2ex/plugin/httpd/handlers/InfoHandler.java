package com.qualcomm.spv2ex.plugin.httpd.handlers;

import com.qualcomm.spv.common.json.JsonWriter;
import com.qualcomm.spv.httpd.HTTPConnection;
import com.qualcomm.spv.httpd.HTTPRequestHandler;
import com.qualcomm.spv.httpd.HTTPResponse;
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
		// An invalid jsonp name gives a plain JSON reply.
		JsonResponseMessage mesg = new JsonResponseMessage(conn.getParam("jsonp"));
		HTTPResponse resp = null;
		try {
			JsonWriter writer = mesg.getWriter();
			
			// write out api info block
			writer.appendLabel("api");
			writer.startObject();
			writer.appendLabel("id");
			writer.appendString("spv2ex");
			writer.appendLabel("version");
			writer.appendDouble(1.1, 4);
			writer.endObject();
			
			// write out the plugin versions
			writer.appendLabel("plugin");
			// Keeps the first three dotted parts, e.g. "1.2.3.qualifier" gives "1.2.3". A missing
			// header or bundle throws, which the catch below handles.
			writer.appendString(this.cleanVersion((String)Platform.getBundle("spv2ex.plugin").getHeaders().get("Bundle-Version")));
			writer.appendLabel("eclipse");
			writer.appendString(this.cleanVersion(Platform.getBundle("org.eclipse.platform").getVersion().toString()));
			
			// creation timestamp
			writer.appendLabel("timestamp");
			Date date = new Date();
			// Seconds since the epoch with a millisecond fraction, e.g. 1500 ms gives 1.5.
			writer.appendDouble(date.getTime()/1000.0, 3);

			resp = mesg.getResponse();
			// Does nothing, because getResponse already ended the message.
			mesg.close();
		} catch (Exception e) {
			this.logger.error("Error creating response ", e);
		}
		
		// Any failure above gives an UNKNOWN error response, still wrapped for the same jsonp
		// callback.
		return (resp != null) ? resp 
				: ResponseUtils.getErrorResponse(conn.getParam("jsonp"), APIError.UNKNOWN);
	}
	
	private String cleanVersion(String version) {
		StringTokenizer st = new StringTokenizer(version, ".");
		try {
			StringBuffer newVersion = new StringBuffer();
			// Fewer than three parts throws here, e.g. "1.2" becomes "0.0.0" with a warning.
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
