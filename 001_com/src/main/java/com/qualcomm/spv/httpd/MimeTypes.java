package com.qualcomm.spv.httpd;

/**
 * MimeTypes contains common mime types used by the {@link HTTPEngine}
 */
public class MimeTypes
{
    /**
     * Standard media type strings, used as response content types.
     */
    public static final String HTML = "text/html";
    public static final String PLAINTEXT = "text/plain";
    public static final String JSON = "application/json";
    /**
     * identifies a javascript file
     */
    public static final String JAVASCRIPT = "application/javascript";
}
