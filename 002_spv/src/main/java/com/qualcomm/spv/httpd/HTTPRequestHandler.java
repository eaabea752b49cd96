/*
 * Sends both GET and POST through one abstract doRequest, so a subclass writes a single handler;
 * for POST the connection's body is parsed first.
 */
package com.qualcomm.spv.httpd;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class HTTPRequestHandler implements IHTTPHandler {
    @Override
    public HTTPResponse doGet(HTTPConnection conn) {
        logger.trace("doGet()");
        return doRequest(conn);
    }
    
    @Override
    public HTTPResponse doPost(HTTPConnection conn) {
        logger.trace("doPost()");
        try {
            // The body must be parsed before doRequest runs; on IOException the stack trace is
            // printed and null is returned without calling doRequest.
            conn.parseBody();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return doRequest(conn);
    }

    Logger logger = LoggerFactory.getLogger(HTTPRequestHandler.class);
    public abstract HTTPResponse doRequest (HTTPConnection conn);
}
