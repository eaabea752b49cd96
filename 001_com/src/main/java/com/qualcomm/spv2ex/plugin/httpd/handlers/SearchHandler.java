/*
 * Handles the search request: it rejects a missing or empty text parameter with BADARGS, and
 * otherwise runs a TextSearchRunnable on the SWT display thread and answers ok.
 */
package com.qualcomm.spv2ex.plugin.httpd.handlers;

import com.qualcomm.spv.httpd.HTTPConnection;
import com.qualcomm.spv.httpd.HTTPRequestHandler;
import com.qualcomm.spv.httpd.HTTPResponse;
import com.qualcomm.spv2ex.plugin.httpd.APIConstants;
import com.qualcomm.spv2ex.plugin.httpd.APIError;
import com.qualcomm.spv2ex.plugin.httpd.ResponseUtils;
import com.qualcomm.spv2ex.ui.exec.TextSearchRunnable;

import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchHandler extends HTTPRequestHandler {

	public HTTPResponse doRequest(HTTPConnection conn) {
		logger.trace("doRequest()");

        final String searchText = conn.getParam(APIConstants.PARAM_TEXT);

        if (searchText == null || searchText.length() == 0) {
            return ResponseUtils.getErrorResponse(conn
                    .getParam(APIConstants.PARAM_JSONP), APIError.BADARGS);
		}

        // syncExec blocks this request thread until the runnable has run on the UI thread, unlike
        // the asyncExec used by the open handlers. The ok response is therefore sent only after
        // the search runnable returns.
        Display.getDefault().syncExec(new TextSearchRunnable(searchText));

        return ResponseUtils
                .getOkResponse(conn.getParam(APIConstants.PARAM_JSONP));
	}
 
    private Logger logger = LoggerFactory.getLogger(SearchHandler.class);
}
