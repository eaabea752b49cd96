package com.qualcomm.spv.httpd;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTPConnection encapsulates HTTP request parameters for use with the
 * {@link HTTPDaemon}
 */
public class HTTPConnection
{
    /**
     * Get a cookie value
     * 
     * @param key cookie name to look up
     * @return string value of cookie
     */
    public String getCookie(final String key)
    {
        // Returns whatever the session's cookie handler reads for this name.
        return session.getCookies().read(key);
    }


    /**
     * Get a file path. Only used for post requests with file fields
     * 
     * @param key file name
     * @return temporary file location (that will be removed at the end of the response)
     */
    public String getFile(final String key)
    {
        // files stays null until parseBody() runs, so this returns null before then.
        return ((files == null) ? null : files.get(key));
    }


    /**
     * Get a header value
     * 
     * @param key name of the header
     * @return header value
     */
    public String getHeader(final String key)
    {
        return session.getHeaders().get(key);
    }


    /**
     * Get a parameter value
     * 
     * @param key name of the parameter
     * @return first value of parameter
     */
    public String getParam(final String key)
    {
        return session.getParms().get(key);
    }


    /**
     * Get a list of parameter values
     * 
     * @param key name of parameter
     * @return parameter values
     */
    public List<String> getParamValues(final String key)
    {
        // Parsed from the query string once, on the first call, and cached for the life of this
        // connection. Body parameters are not included.
        if (this.expanedParams == null) {
            this.expanedParams = HTTPUtils.expandQueryString(getQueryString());
        }
        return this.expanedParams.get(key);
    }


    /**
     * Get the query string for the request
     * 
     * @return query string
     */
    public String getQueryString()
    {
        return session.getQueryParameterString();
    }


    /**
     * Parse the body for POST requests with files
     * 
     * @throws IOException on read error
     */
    public void parseBody() throws IOException
    {
        // Created once and reused, so a second call parses into the same map.
        if (this.files == null) {
            this.files = new HashMap<String, String>();
        }
        try {
            session.parseBody(this.files);
        }
        catch (final NanoHTTPD.ResponseException re) {
            throw new IOException(re);
        }
    }


    /**
     * Package-private: only code in this package creates connections around a session.
     */
    HTTPConnection(final NanoHTTPD.IHTTPSession session)
    {
        this.session = session;
    }


    private Map<String, List<String>> expanedParams = null;
    private Map<String, String> files = null;
    private NanoHTTPD.IHTTPSession session;

}
