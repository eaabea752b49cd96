/*
 * Handles the openFile request for a path on the local disk. It checks the line and file
 * parameters, then confirms the path names an existing regular file. On success it echoes msg to
 * the console and queues an OpenFileRunnable on the SWT display thread. Each failure returns a
 * JSON error, and the file checks also print a note to the console.
 */
package com.qualcomm.spv2ex.plugin.httpd.handlers;

import com.qualcomm.spv.httpd.HTTPConnection;
import com.qualcomm.spv.httpd.HTTPRequestHandler;
import com.qualcomm.spv.httpd.HTTPResponse;
import com.qualcomm.spv2ex.plugin.Messages;
import com.qualcomm.spv2ex.plugin.SPV2ExConsole;
import com.qualcomm.spv2ex.plugin.httpd.APIConstants;
import com.qualcomm.spv2ex.plugin.httpd.APIError;
import com.qualcomm.spv2ex.plugin.httpd.ResponseUtils;
import com.qualcomm.spv2ex.ui.exec.OpenFileRunnable;

import java.io.File;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenFileHandler extends HTTPRequestHandler {

	public HTTPResponse doRequest(HTTPConnection conn) {
		logger.trace("doRequest()");

        String file_name = null;
        // Stays 0 when no line parameter is given, and that 0 is passed on to OpenFileRunnable.
        int line_num = 0;
        String line_string;

        String message;

		file_name = conn.getParam(APIConstants.PARAM_FILE);
        line_string = conn.getParam(APIConstants.PARAM_LINE_NUMBER);
        message = conn.getParam(APIConstants.PARAM_MESSAGE);

        // The line is parsed before the file name is checked, so a request with both a bad line
        // and no file reports "Bad line number." For example, line=12a fails here, while line=-5
        // parses and is passed on.
        if (line_string != null) {
            try {
                line_num = Integer.parseInt(line_string);
            } catch (NumberFormatException e) {
                return ResponseUtils.getErrorResponse(conn
                        .getParam(APIConstants.PARAM_JSONP), APIError.BADARGS,
                        "Bad line number.");
            }
		}

        if (file_name == null) {
            return ResponseUtils.getErrorResponse(conn
                    .getParam(APIConstants.PARAM_JSONP), APIError.BADARGS,
                    "No file name provided.");
		}

        // The name is used as given, so a relative path resolves against the process working
        // directory.
        File fileToOpen = new File(file_name);
		
		if (!fileToOpen.exists()) {
			logger.warn("File does not exist [" + file_name + "]");
            SPV2ExConsole.getConsole().println(
                    Messages.APIOpenFileHandler_FILENOTFOUND + " " + file_name);

            return ResponseUtils.getErrorResponse(conn
                    .getParam(APIConstants.PARAM_JSONP), APIError.NOTFOUND,
                    "File does not exist");
		} else if (!fileToOpen.isFile()) {
			// A path that exists but is a directory or another non-regular file gets BADARGS, not
			// NOTFOUND.
			logger.warn("File is not file [" + file_name + "]");
            SPV2ExConsole.getConsole().println(
                    Messages.APIOpenFileHandler_ISNOTAFILE + " " + file_name);

            return ResponseUtils.getErrorResponse(conn
                    .getParam(APIConstants.PARAM_JSONP), APIError.BADARGS,
                    "Not a regular file.");
		}
		
		if (message != null) {
            SPV2ExConsole.getConsole().println(message);
		}
		
        // asyncExec only queues the runnable for the UI thread and returns at once. The ok
        // response therefore means the open was scheduled, not that it succeeded.
        Display.getDefault().asyncExec(
                new OpenFileRunnable(fileToOpen, line_num));

        return ResponseUtils
                .getOkResponse(conn.getParam(APIConstants.PARAM_JSONP));
	}
	
	private Logger logger = LoggerFactory.getLogger(OpenFileHandler.class);
}
