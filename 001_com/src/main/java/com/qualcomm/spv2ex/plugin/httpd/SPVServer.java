package com.qualcomm.spv2ex.plugin.httpd;

import com.qualcomm.spv.httpd.HTTPEngine;
import com.qualcomm.spv2ex.plugin.SPV2ExConfig;
import com.qualcomm.spv2ex.plugin.httpd.handlers.ConsoleHandler;
import com.qualcomm.spv2ex.plugin.httpd.handlers.InfoHandler;
import com.qualcomm.spv2ex.plugin.httpd.handlers.OpenFileHandler;
import com.qualcomm.spv2ex.plugin.httpd.handlers.OpenWorkspaceFileHandler;
import com.qualcomm.spv2ex.plugin.httpd.handlers.SearchHandler;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A singleton which wraps the HTTPD server and handles its configuration.
 * 
 */
public class SPVServer extends HTTPEngine {

    /**
     * Private constructor. Use getInstance to create a singleton instance of
     * the server.
     */
    private SPVServer() {

        this.addHandler(new InfoHandler(), "^" + APIConstants.URI_INFO);
        this.addHandler(new ConsoleHandler(), "^" + APIConstants.URI_CONSOLE);
        this.addHandler(new OpenFileHandler(), "^" + APIConstants.URI_OPENFILE);
        this.addHandler(new OpenWorkspaceFileHandler(), "^" + APIConstants.URI_OPENWORKSPACEFILE);
        this.addHandler(new SearchHandler(), "^" + APIConstants.URI_SEARCH);
    }

    /**
     * GetInstance gets an instance of SPVServer. If one does not exist,
     * one will be created. There can be only one HTTPD Server instance.
     * 
     * @return An instance of SPVServer.
     */
    public static SPVServer getInstance() {
        if (instance == null) {
            instance = new SPVServer();
        }
        return instance;
    }
    
    @Override
    public void start() throws IOException {
        final int port = SPV2ExConfig.getPort();
        if(port != this.getPort()) {
            this.setPort(port);
            
            logger.debug("Set listen port to " + port);
        }
        
        super.start();
    }
    
    private Logger logger = LoggerFactory.getLogger(SPVServer.class);
    
    static private SPVServer instance = null;
}
