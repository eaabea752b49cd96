package com.qualcomm.spv2ex.plugin;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Retrieves the defined properties for the plugin.
 */
public class PluginProperties extends Properties {

    private static final long serialVersionUID = -8249985678978800645L;
	
    /**
     * Loads the plugin.properties file from the application classpath.
     */
    private PluginProperties() {
        
        // Looked up at the classpath root through this class's loader, and closed after loading.
        try (InputStream configIS = getClass().getClassLoader().getResourceAsStream(PROPERTIES_PATH)) {
            load( configIS );
        } catch (IOException e1) {
            // A read error is only printed. The instance is still returned, empty or partly
            // loaded.
            e1.printStackTrace();
        }

    }

    // Singleton instance.
    private static PluginProperties instance = null;
    
    private static final String PROPERTIES_PATH="plugin.properties";
    
    
    /**
     * Created on the first call and reused by every later one.
     */
    public static PluginProperties getInstance()
    {
    	if(instance==null){
    		instance=new PluginProperties();
    	}
    	return instance;
    }
    
}
