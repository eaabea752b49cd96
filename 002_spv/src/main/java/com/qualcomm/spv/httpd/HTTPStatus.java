/*
 * Pairs each supported HTTP status code with its NanoHTTPD status; getCode is public, while the
 * library status is package-private for HTTPResponse.
 */
package com.qualcomm.spv.httpd;

import fi.iki.elonen.NanoHTTPD.Response.Status;

public enum HTTPStatus {
    OK (200, Status.OK),
    CREATED (201, Status.CREATED),
    ACCEPTED (202, Status.ACCEPTED),
    NO_CONTENT (204, Status.NO_CONTENT),
    PARTIAL_CONTENT (206, Status.PARTIAL_CONTENT),
    REDIRECT (301, Status.REDIRECT),
    NOT_MODIFIED (304, Status.NOT_MODIFIED),
    BAD_REQUEST (400, Status.BAD_REQUEST),
    UNAUTHORIZED (401, Status.UNAUTHORIZED),
    FORBIDDEN (403, Status.FORBIDDEN),
    NOT_FOUND (404, Status.NOT_FOUND),
    METHOD_NOT_ALLOWED (405, Status.METHOD_NOT_ALLOWED),
    RANGE_NOT_SATISFIABLE (416, Status.RANGE_NOT_SATISFIABLE),
    INTERNAL_ERROR (500, Status.INTERNAL_ERROR);
    
    /**
     * The number is stored apart from the library status, so both arguments must agree, e.g. 405
     * with METHOD_NOT_ALLOWED.
     */
    HTTPStatus (int aCode, Status nano) {
        nanoStatus = nano;
        code = aCode;
    }
    
    public int getCode() {
        return code;
    }
    
    Status getNanoStatus() {
        return nanoStatus;
    }
    
    private int code;
    private Status nanoStatus;
}
