package com.qualcomm.spv.httpd;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class to handle HTTP services within the product.  It's a simple wrapper
 * around NanoHTTPD but provides enhanced debugging.
 * <br>
 * For each service instance, create an instance of a class which extends
 * HTTPRequestHandler or a class which implements the interface IHTTPHandler
 * and add it as an service handler.
 */
public class HTTPEngine {
    /** the default lowest allowed port number for the server to use */
    final public static int MIN_PORT_NUMBER = 1;
    /** the default highest allowed port number for the server to use */
    final public static int MAX_PORT_NUMBER = 65535;
    
    /**
     * add a named service handler to the HTTP server
     * 
     * @param handler an object of a class that implements IHTTPHandler.
     * @param uriRegEx a regular expression that matches the incoming URI to route
     * the request to the handler
     * @throws PatternSyntaxException if the regular expression is invalid
     */
    public void addHandler(IHTTPHandler handler, String uriRegEx) 
            throws PatternSyntaxException {
        // Handlers are kept in the order added and the first match wins, so add more specific
        // patterns before broader ones.
        handlers.add(new HandlerInfo(Pattern.compile(uriRegEx), handler));
    }
    
    /**
     * @return the first handler whose pattern matches the whole URI, or null
     */
    public IHTTPHandler getHandler(CharSequence cs) {
        for (HandlerInfo hinfo: handlers) {
            Matcher m = hinfo.pattern.matcher(cs);
            // matches() requires the whole URI to match, not just a prefix; for example, the
            // pattern "/api" does not match "/api/x".
            if ((m != null) && m.matches()) 
                return hinfo.handler;
        }
        return null;
    }
    
    /**
     * @return the port this server is configured and/or running on
     */
    public int getPort() {
        return port;
    }

    /**
     * @return true if the server is running
     */
    public boolean isRunning() {
        // Running state is tracked only by whether a server object exists; a failed start clears
        // it.
        return (server != null);
    }
    
    /**
     * Set the port for the server to use.  The change will only take effect
     * when the server is (re)started.
     * 
     * @param newPort a value between MIN_PORT_NUMBER and MAX_PORT_NUMBER
     */
    public void setPort(int newPort) {
        // The port is not checked here; start() rejects values outside
        // MIN_PORT_NUMBER..MAX_PORT_NUMBER.
        port = newPort;
    }
    
    /**
     * Initialize the server using the current port setting and start
     * accepting client connections.
     * 
     * @throws IOException if the server fails to configure or startup.
     */
    public void start() throws IOException {
        logger.trace("start()");
        // The initial port 0 fails here, so setPort must be called before the first start.
        if ((port < MIN_PORT_NUMBER) || (port > MAX_PORT_NUMBER)) {
            logger.error ("start: Invalid HTTP server port " + port
                    + ".  Was it set?");
            throw new IOException ("Invalid HTTP server port " + port + ".");
        }
        // An existing server object is reused on the port it was built with, so a new port applies
        // only after stop() has cleared it.
        if (server == null) 
            server = new MyServer(port, this);
        try {
            server.start();
            logger.info("Started HTTP server on port " + port);
        } catch (IOException ex) {
            logger.warn("Start HTTP server on port " + port + " failed: " 
                    + ex.getMessage());
            // Dropping the failed instance keeps isRunning false and lets the next start build a
            // fresh server with the current port.
            server = null;
            throw ex;
        }
    }
    
    /**
     * Terminate accepting connections and release all related resources
     */
    public void stop() {
        logger.trace("stop()");
        if (server != null) {
            server.stop();
            logger.info("Stopped HTTP server on port " + port);
            // Clearing the reference makes the next start create a new server, which picks up any
            // port set since.
            server = null;
        }
    }
    
    Logger logger = LoggerFactory.getLogger(HTTPEngine.class);
    private int port = 0;
    private MyServer server  = null;
    private ArrayList<HandlerInfo> handlers = new ArrayList<HandlerInfo>();
    
    private class HandlerInfo {
        HandlerInfo(Pattern pat, IHTTPHandler h) {
            pattern = pat;
            handler = h;
        }
        
        Pattern pattern;
        IHTTPHandler handler;
    }
    
    /**
     * Forwards every request NanoHTTPD receives to the engine's own routing.
     */
    private class MyServer extends NanoHTTPD {
        MyServer(int p, HTTPEngine parent) {
            super(p);
            engine = parent;
        }
        
        @Override
        public Response serve(IHTTPSession session) {
            return engine.serve(session);
        }
        
        HTTPEngine engine;
    }
    
    private Response serve(IHTTPSession session) {
        Method method = session.getMethod();
        if (logger.isTraceEnabled()) {
            logger.trace("serve(): Method=" + method.toString() 
                    + " URI=" + session.getUri());  
        }
        IHTTPHandler handler = getHandler(session.getUri());
        if (handler != null) {
            // Only GET and POST reach a handler. Any other method on a matched URI gets 405, and
            // an unmatched URI gets 404 whatever its method.
            if (method == Method.GET)
                return handler.doGet(new HTTPConnection(session));
            if (method ==  Method.POST) {
                return handler.doPost(new HTTPConnection(session));
            }
            logger.debug ("serve(): Unsupported Method [" + method.toString() + "]");
            return new HTTPResponse (HTTPStatus.METHOD_NOT_ALLOWED, "text/plain",
                            "Unsupported Method [" + method.toString() + "]");
               
        }
        if (logger.isDebugEnabled())
            logger.debug("serve: URI [" + session.getUri() + "] not found.");
        return new HTTPResponse (HTTPStatus.NOT_FOUND, 
                "text/plain", "Service not found");
    }

}
