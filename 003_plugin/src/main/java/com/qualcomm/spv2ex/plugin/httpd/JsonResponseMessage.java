package com.qualcomm.spv2ex.plugin.httpd;

import com.qualcomm.spv.common.json.JsonWriter;
import com.qualcomm.spv.httpd.HTTPResponse;
import com.qualcomm.spv.httpd.HTTPStatus;
import com.qualcomm.spv.httpd.MimeTypes;

import java.io.Closeable;
import java.io.StringWriter;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds one JSON or JSON-P object. Callers add fields through getWriter after construction.
 * getResponse or close then appends status and errors and closes the object.
 */
public class JsonResponseMessage implements Closeable {
	static Logger logger = null;
	
	private class ErrorInfo {
		APIError error = null;
		String message = null;
	}
	
	// the collection of errors
	ArrayList<ErrorInfo> errors = null;
	// is status ok?
	boolean isOk = true;
	// is this json-P?
	private boolean isJsonp = false;	
	
	private JsonWriter writer = null;
	private String result = null;
	
	public JsonResponseMessage() {
		this.begin(null,  null);
	}
	
	public JsonResponseMessage(JsonWriter altWriter) {
		this.begin(null, altWriter);
	}
	
	public JsonResponseMessage(String jsonP) {
		this.begin(jsonP, null);
	}
	
	public JsonResponseMessage(String jsonP, JsonWriter altWriter) {
		this.begin(jsonP, altWriter);
	}
	
	/**
	 * convenience method to close the message cleanly. In case the
	 * client only wants to get fancy and use a try-with-resource block
	 */
	public void close() {
		this.end();
	}
	
	/**
	 * get response to return to the client
	 * @return
	 */
	public HTTPResponse getResponse() {
		this.end();
		// The HTTP status is always OK. Success or failure is carried only in the body's status
		// field.
		HTTPResponse resp = new HTTPResponse(HTTPStatus.OK, this.getMimeType(), this.result);
		// disable client-side caching
		resp.addHeader("Cache-Control", "max-age=0, no-cache, no-store");
		return resp;
	}
	
	/**
	 * get the writer to further append stuff if desired
	 * @return
	 */
	public JsonWriter getWriter() {
		return this.writer;
	}
	
	/**
	 * returns true if the response status was declared ok 
	 * @return true if ok, false otherwise
	 */
	public boolean isStatusOk() {
		return this.isOk;
	}
	
	public void setIsOk(boolean isok) {
		this.isOk = isok;
	}

	/**
	 * setup the message start
	 * @param jsonP function name, used for json-P 
	 * @param altWriter an alternate json writer to use instead
	 * of the internal one this class creates. A null for no
	 * alternative
	 */
	private void begin(String jsonP, JsonWriter altWriter) {
		// initialize the log if we can
		if (logger == null) {
			logger = LoggerFactory.getLogger(JsonResponseMessage.class);
		}
		
		// Only a dotted identifier is used as the callback. Any other value is ignored and plain
		// JSON is produced.
		this.isJsonp = jsonP != null && !jsonP.isEmpty() && isCallbackName(jsonP);
		this.writer = (altWriter == null) 
				? new JsonWriter(new StringWriter()) : altWriter;
		try {
			if (this.isJsonp) {
				this.writer.append(jsonP);
				this.writer.append('(');
			}
			// Opened here and closed in end. Caller fields must be written before getResponse or
			// close.
			this.writer.startObject();
		} catch (Exception e) {
			logger.error("end: Could not write to stream.", e);
		}
	}
	
	/**
	 * checks that the json-P function name is a (dotted) identifier
	 * @param name function name
	 * @return true if the name is a dotted identifier
	 */
	private static boolean isCallbackName(String name) {
		// start is true while expecting the first character of a segment. "cb.done" passes. "",
		// ".cb", "cb.", "a..b" and "1cb" fail.
		boolean start = true;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c == '.') {
				if (start) {
					return false;
				}
				start = true;
			} else if (Character.isIdentifierIgnorable(c)
					|| (start ? !Character.isJavaIdentifierStart(c)
							: !Character.isJavaIdentifierPart(c))) {
				return false;
			} else {
				start = false;
			}
		}
		return !start;
	}
	
	private void end() {
		// end runs once. After that the writer is null, so close after getResponse does nothing
		// and result is kept.
		if (null == this.writer) {
			return;
		}
		try {
			// The status -> "ok" or "error"
			this.writer.appendLabel(APIConstants.JSON_LABEL_STATUS);
			this.writer.appendString((this.isOk) ? APIConstants.JSON_STATUS_OK : APIConstants.JSON_STATUS_ERROR);
			
			if (null != errors) {
				this.writer.appendLabel(APIConstants.JSON_LABEL_ERRORS);
				this.writer.startArray();
				// loop through all the errors and report
				for (ErrorInfo ei : this.errors) {
					this.writer.startObject();
					// Each error becomes its own object, {"<error>": message}.
					this.writer.appendLabel(ei.error.toString());
					this.writer.appendString(ei.message);
					this.writer.endObject();
				}
				this.writer.endArray();
			}
			
			// we are done
			this.writer.endObject();
			this.writer.end();
			if (this.isJsonp) {
				this.writer.append(");");
			}
			this.result = this.writer.getInnerWriter().toString();
			this.writer.getInnerWriter().close();
		} catch (Exception e) {
			logger.error("end: Could not write to stream.", e);
		} finally {
			// The writer is dropped even when writing failed, so later end calls do nothing.
			this.writer = null;
		}
	}
	
	void addError(APIError error) {
		this.addError(error, null);
	}
	
	void addError(APIError error, String message) {
		ErrorInfo ei = new ErrorInfo();
		ei.error = error;
		// Without a message, the error's own message is used.
		ei.message = (null == message) ? error.getMessage() : message;
		if (null == this.errors) {
			this.errors = new ArrayList<ErrorInfo>();
		}
		this.errors.add(ei);
	}
	
	String getMimeType() {
		return (this.isJsonp) ? MimeTypes.JAVASCRIPT : MimeTypes.JSON;
	}
}
