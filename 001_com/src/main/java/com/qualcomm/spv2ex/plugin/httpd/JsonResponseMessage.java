package com.qualcomm.spv2ex.plugin.httpd;

import com.qualcomm.spv.httpd.HTTPResponse;
import com.qualcomm.spv.httpd.HTTPStatus;
import com.qualcomm.spv.json.JsonWriter;

import java.io.Closeable;
import java.io.StringWriter;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class for build JSON response messages.
 * 
 */
public class JsonResponseMessage implements Closeable {

    public JsonResponseMessage() {
        begin(null, null);
    }

    public JsonResponseMessage(JsonWriter writer) {
        begin(null, writer);
    }


    public JsonResponseMessage(final String jsonpFunction) {
        begin(jsonpFunction, null);
    }

    public JsonResponseMessage(final String jsonpFunction, JsonWriter writer) {
        begin(jsonpFunction, writer);
    }

    /**
     * @see java.io.Closeable#close
     */
    public void close() {
        end();
    }

    public HTTPResponse getResponse() {
        end();

        HTTPResponse resp = new HTTPResponse(HTTPStatus.OK, getMimeType(),
                result);

        resp.addHeader("Cache-Control", "max-age=0, no-cache, no-store");

        return resp;
    }

    /**
     * Retrieves the {@link JsonWriter} for this message.
     * 
     * @return the message's writer.
     */
    public JsonWriter getWriter() {
        return writer;
    }
    
    public boolean isStatusOk() {
        return isOk;
    }

    public void setIsOk(boolean isok) {
        this.isOk = isok;
    }

    private void begin(final String jsonpFunction, JsonWriter altWriter) {
        if (logger == null) {
            logger = LoggerFactory.getLogger(JsonResponseMessage.class);
        }

        isJsonp = (jsonpFunction != null && !jsonpFunction.isEmpty());

        writer = altWriter != null ? altWriter
                : new JsonWriter(new StringWriter());

        try {
            if (isJsonp) {
                writer.append(jsonpFunction);
                writer.append('(');
            }

            writer.startObject();
        } catch (Exception e) {
            logger.error("end: Could not write to stream.", e);
        }
    }

    private void end() {
        if (writer != null) {

            try {
                writer.appendLabel(APIConstants.JSON_LABEL_STATUS);
                writer.appendString(isOk ? APIConstants.JSON_STATUS_OK : APIConstants.JSON_STATUS_ERROR);

                if (errors != null) {
                    writer.appendLabel(APIConstants.JSON_LABEL_ERRORS);
                    writer.startArray();

                    for (ErrorInfo ei : errors) {
                        writer.startObject();
                        writer.appendLabel(ei.error.toString());
                        writer.appendString(ei.message);
                        writer.endObject();
                    }

                    writer.endArray();
                }

                writer.endObject();
                writer.end();

                if (isJsonp) {
                    writer.append(");");
                }

                result = writer.getInnerWriter().toString();
                writer.getInnerWriter().close();
            } catch (Exception e) {
                logger.error("end: Could not write to stream.", e);
            } finally {
                writer = null;
            }
        }
    }

    void addError(APIError error) {
        addError(error, null);
    }

    void addError(APIError error, String message) {

        ErrorInfo ei = new ErrorInfo();

        ei.error = error;
        ei.message = (message == null ? error.getMessage() : message);

        if (errors == null) {
            errors = new ArrayList<ErrorInfo>();
        }

        errors.add(ei);
    }

    String getMimeType() {
        return isJsonp ? "application/javascript" : "application/json";
    }

    static Logger logger = null;

    private class ErrorInfo {
        APIError error = null;
        String message = null;
    }

    ArrayList<ErrorInfo> errors = null;
    
    boolean isOk = true;

    private boolean isJsonp = false;

    private JsonWriter writer = null;
    private String result = null;

}
