/*
 * Builds NanoHTTPD responses from this package's HTTPStatus by converting it to the library
 * status; the constructors without a status default to OK (200).
 */
package com.qualcomm.spv.httpd;

import fi.iki.elonen.NanoHTTPD.Response;

import java.io.InputStream;

public class HTTPResponse extends Response {
    public HTTPResponse(HTTPStatus status, String mimeType, InputStream data) { 
        super (status.getNanoStatus(), mimeType, data);
    }
    
    public HTTPResponse(HTTPStatus status, String mimeType, String data) { 
        super (status.getNanoStatus(), mimeType, data);
    }
    
    /**
     * In both status forms the body can be a stream or a string.
     */
    public HTTPResponse(String mimeType, InputStream data) {
        super (HTTPStatus.OK.getNanoStatus(), mimeType, data);
    }
    
    public HTTPResponse(String mimeType, String txt) {
        super (HTTPStatus.OK.getNanoStatus(), mimeType, txt);
    }
}
