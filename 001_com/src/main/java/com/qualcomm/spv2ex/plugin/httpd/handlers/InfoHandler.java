package com.qualcomm.spv2ex.plugin.httpd.handlers;

import com.qualcomm.spv.httpd.HTTPConnection;
import com.qualcomm.spv.httpd.HTTPRequestHandler;
import com.qualcomm.spv.httpd.HTTPResponse;
import com.qualcomm.spv.json.JsonWriter;
import com.qualcomm.spv2ex.plugin.httpd.APIConstants;
import com.qualcomm.spv2ex.plugin.httpd.APIError;
import com.qualcomm.spv2ex.plugin.httpd.JsonResponseMessage;
import com.qualcomm.spv2ex.plugin.httpd.ResponseUtils;

import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A {@link HTTPRequestHandler} which retrieves basic information about the
 * SPV2Ex plugin and returns it to the caller as a JSON or JSONP response.
 * 
 */
public class InfoHandler extends HTTPRequestHandler {

    /**
     * doRequest returns the response of a request.
     * 
     * @param conn
     *            The {@link HTTPConnection} associated with the request. This
     *            can be used to get query string parameters.
     * 
     * @return A {@link HTTPResponse} containing the response.
     */
    @Override
    public HTTPResponse doRequest(HTTPConnection conn) {
        logger.trace("doRequest()");

        JsonResponseMessage mesg = new JsonResponseMessage(conn
                .getParam(APIConstants.PARAM_JSONP));

        HTTPResponse resp = null;

        try {
            JsonWriter writer = mesg.getWriter();

            writer.appendLabel(APIConstants.JSON_LABEL_API);
            writer.startObject();
            writer.appendLabel(APIConstants.JSON_LABEL_ID);
            writer.appendString(APIConstants.API_ID);
            writer.appendLabel(APIConstants.JSON_LABEL_VERSION);
            writer.appendDouble(APIConstants.API_VERSION, 4);
            writer.endObject();

            Bundle bundle = Platform.getBundle("spv2ex.plugin");

            writer.appendLabel(APIConstants.JSON_LABEL_PLUGIN);
            writer.appendString(cleanVersion((String) bundle.getHeaders().get(
                    "Bundle-Version")));

            bundle = Platform.getBundle("org.eclipse.platform");
            writer.appendLabel(APIConstants.JSON_LABEL_ECLIPSE);
            writer.appendString(cleanVersion(bundle.getVersion().toString()));

            writer.appendLabel(APIConstants.JSON_LABEL_TIMESTAMP);
            Date date = new Date();
            writer.appendDouble(
                    ((double) date.getTime()) / 1000.0,
                    APIConstants.TIMESTAMP_PRECISION);

            resp = mesg.getResponse();
            mesg.close();
        } catch (Exception e) {
            logger.error("Error creating response ", e);
        }
        
        return resp != null ? resp : ResponseUtils.getErrorResponse(conn
                .getParam(APIConstants.PARAM_JSONP), APIError.UNKNOWN);
    }

    private String cleanVersion(String version) {
        StringTokenizer st = new StringTokenizer(version, ".");
        try {
            StringBuffer newVersion = new StringBuffer();
            newVersion.append(st.nextElement().toString()).append('.');
            newVersion.append(st.nextElement().toString()).append('.');
            newVersion.append(st.nextElement().toString());
            return newVersion.toString();
        } catch (NoSuchElementException e) {
            logger.warn("Bad version number [" + version + "]");
            return "0.0.0";
        }
    }

    private Logger logger = LoggerFactory.getLogger(InfoHandler.class);
}
