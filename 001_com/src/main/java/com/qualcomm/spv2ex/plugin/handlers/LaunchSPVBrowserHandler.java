/*
 * Opens the system's external web browser at the target's launch page. execute builds the URL from
 * the target host and port in SPV2ExConfig plus the fixed launch URI, then asks the workbench
 * browser support to open it. Any failure, including a malformed URL, is reported to the plugin
 * console and the error log instead of propagating to the command framework.
 */
package com.qualcomm.spv2ex.plugin.handlers;

import com.qualcomm.spv.http.URLBuilder;
import com.qualcomm.spv2ex.plugin.Messages;
import com.qualcomm.spv2ex.plugin.SPV2ExConfig;
import com.qualcomm.spv2ex.plugin.SPV2ExConsole;

import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LaunchSPVBrowserHandler extends AbstractHandler
{

    public LaunchSPVBrowserHandler()
    {
        logger.trace("Constructor");
    }

    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        URLBuilder urlBuilder = new URLBuilder( SPV2ExConfig.getTargetHost(), SPV2ExConfig.getTargetPort());
        urlBuilder.setURI(SPV2ExConfig.TARGET_LAUNCH_URI);

        if (logger.isDebugEnabled())
        {
            logger.trace("Launching browser to " + urlBuilder.getURL());
        }

        try
        {
            IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
            IWebBrowser browser = browserSupport.getExternalBrowser();
            browser.openURL(new URL(urlBuilder.getURL()));
        }
        catch (Exception e)
        {
            // Catching Exception covers both a MalformedURLException from the URL constructor and
            // a PartInitException from openURL.
            SPV2ExConsole.getConsole().println(
                    Messages.LaunchSPVBrowserHandler_BrowserLaunchFailFor + " " + urlBuilder.getURL());

            logger.error("Could not launch browser for " + urlBuilder.getURL(), e);
        }
        return null;
    }

    public boolean isEnabled()
    {
        return true;
    }

    private Logger logger = LoggerFactory.getLogger(LaunchSPVBrowserHandler.class);

}
