package com.qualcomm.spv2ex.plugin;

import com.qualcomm.spv2ex.plugin.httpd.SPVServer;
import com.qualcomm.spv2ex.ui.exec.UpdateSPVShellConfigurationRunnable;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin
{
    // The plug-in ID
    public static final String PLUGIN_ID = "spv2ex.plugin";

    public Activator()
    {
        logger.trace("Constructor");
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception
    {
        logger.trace("start");
        // The base class is started first so the plug-in is set up before it is published through
        // getDefault().
        super.start(context);
        // getDefault() returns null until this runs and again after stop().
        plugin = this;
        
        // asyncExec queues the runnable on the UI thread and returns at once, so start() never
        // waits for it.
        Display.getDefault().asyncExec(new UpdateSPVShellConfigurationRunnable());
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception
    {
        logger.trace("stop");
        // The server is stopped while the shared instance is still set; it is cleared before the
        // base class stop.
        SPVServer.getInstance().stop();
        plugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static Activator getDefault()
    {
        return plugin;
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in relative path
     * 
     * @param path
     *            the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String path)
    {
        return imageDescriptorFromPlugin(PLUGIN_ID, path);
    }

    // The shared instance
    private static Activator plugin;

    private Logger logger = LoggerFactory.getLogger(Activator.class);
}
