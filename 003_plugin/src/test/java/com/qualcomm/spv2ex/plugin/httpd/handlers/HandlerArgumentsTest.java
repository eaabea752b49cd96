/*
 * Runs one HTTP engine for the whole class, with four of SPVServer's handlers mounted on their
 * URIs and bound to a free local port. It then sends GET requests whose query arguments are
 * missing or malformed. Each request must come back with a BADARGS error body whose text names the
 * problem. With a jsonp argument, the same body must come back wrapped in the callback. JUnit runs
 * start() before the tests and stop() after them.
 */
package com.qualcomm.spv2ex.plugin.httpd.handlers;

import static org.junit.Assert.assertEquals;

import com.qualcomm.spv.httpd.HTTPEngine;
import com.qualcomm.spv2ex.plugin.httpd.APIConstants;
import com.qualcomm.spv2ex.plugin.httpd.SPVServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Argument errors of the HTTP handlers, which answer before they reach the workbench. */
public class HandlerArgumentsTest
{
    /**
     * Static because the start and stop hooks that own it are class-level.
     */
    static HTTPEngine engine = new HTTPEngine();

    @BeforeClass
    public static void start() throws IOException
    {
        // SPVServer's own handlers, served without the workbench's preferences.
        for (String uri : new String[] { APIConstants.URI_CONSOLE, APIConstants.URI_OPENFILE,
                APIConstants.URI_OPENWORKSPACEFILE, APIConstants.URI_SEARCH })
            engine.addHandler(SPVServer.getInstance().getHandler(uri), "^" + uri);
        // Port 0 asks the system for a free port. The socket is closed when the try block ends, so
        // the engine can then bind that port number.
        try (ServerSocket free = new ServerSocket(0))
        {
            engine.setPort(free.getLocalPort());
        }
        engine.start();
    }

    @AfterClass
    public static void stop()
    {
        engine.stop();
    }

    static String get(String pathAndQuery) throws IOException
    {
        // Opening the stream would throw on a 4xx or 5xx status, so these argument errors are
        // expected to arrive with a success status.
        try (InputStream in = new URL("http://127.0.0.1:" + engine.getPort() + pathAndQuery).openStream())
        {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * The message is inserted without escaping, which works for these messages because none of
     * them contains a quote or a backslash.
     */
    static String badArgs(String message)
    {
        return "{\"status\":\"error\",\"errors\":[{\"BADARGS\":\"" + message + "\"}]}";
    }

    @Test
    public void missingOrMalformedArgumentsAnswerBadArgs() throws IOException
    {
        // Both line=x and line=2x fail as line numbers. A missing file argument is reported even
        // when the line number is valid.
        assertEquals(badArgs("Bad line number."), get("/spv2ex/openFile?file=/tmp&line=x"));
        assertEquals(badArgs("No file name provided."), get("/spv2ex/openFile?line=2"));
        assertEquals(badArgs("Bad line number."), get("/spv2ex/openWorkspaceFile?file=a.txt&line=2x"));
        assertEquals(badArgs("No file name provided."), get("/spv2ex/openWorkspaceFile"));
        // An empty msg value counts the same as a missing one.
        assertEquals(badArgs("Bad or missing arguments."), get("/spv2ex/console?msg="));
        assertEquals(badArgs("Bad or missing arguments."), get("/spv2ex/search"));
        // The jsonp argument wraps even an error answer in the callback call.
        assertEquals("cb(" + badArgs("Bad or missing arguments.") + ");", get("/spv2ex/search?jsonp=cb"));
    }
}
