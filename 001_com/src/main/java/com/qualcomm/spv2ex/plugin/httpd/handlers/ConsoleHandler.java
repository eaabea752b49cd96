/*
 * Handles the console request: it reads the msg parameter and prints it to the plug-in console,
 * then answers with an ok response; the jsonp parameter picks the callback form of the reply on
 * both paths.
 */
package com.qualcomm.spv2ex.plugin.httpd.handlers;

import com.qualcomm.spv.httpd.HTTPConnection;
import com.qualcomm.spv.httpd.HTTPRequestHandler;
import com.qualcomm.spv.httpd.HTTPResponse;
import com.qualcomm.spv2ex.plugin.SPV2ExConsole;
import com.qualcomm.spv2ex.plugin.httpd.APIConstants;
import com.qualcomm.spv2ex.plugin.httpd.APIError;
import com.qualcomm.spv2ex.plugin.httpd.ResponseUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConsoleHandler extends HTTPRequestHandler {
	
	public HTTPResponse doRequest(HTTPConnection conn) {
		logger.trace("doRequest()");
        final String message = conn.getParam(APIConstants.PARAM_MESSAGE);

        // Both a missing and an empty message are rejected with BADARGS, so no blank line is ever
        // printed.
        if (message == null || message.length() == 0) {
            return ResponseUtils.getErrorResponse(
                    conn.getParam(APIConstants.PARAM_JSONP), APIError.BADARGS);
			
		}

        SPV2ExConsole.getConsole().println(message);

        return ResponseUtils.getOkResponse(conn.getParam(APIConstants.PARAM_JSONP));
	}
 
    private Logger logger = LoggerFactory.getLogger(ConsoleHandler.class);
}
