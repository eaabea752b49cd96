/*
 * A workbench command handler that opens the target's OProfile page in the system's external
 * browser. The address is built from the configured target host and HTTP port plus the OProfile
 * path. Any failure is printed to the plug-in console and logged rather than thrown, so the
 * command never fails to its caller.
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

public class LaunchOProfileBrowserHandler extends AbstractHandler  {
	
	private Logger logger = LoggerFactory.getLogger(LaunchOProfileBrowserHandler.class);
	
	public LaunchOProfileBrowserHandler() {
		super();
		this.logger.trace("Constructor");
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		/**We will attempt to launch the browser and open the OProfile
		 * page
		 */
		URLBuilder urlBuilder = new URLBuilder(
				SPV2ExConfig.getTargetHost(), SPV2ExConfig.getTargetPort());
		// With the defaults this points at host localhost, port 8000, path /oprofile.
		urlBuilder.setURI(SPV2ExConfig.TARGET_LAUNCH_OPROFILE_URI);
		
		if (this.logger.isDebugEnabled()) {
			this.logger.trace("Launching browser to " + urlBuilder.getURL());
		}
		// One catch covers both a malformed URL and missing browser support, and reports the same
		// address that was attempted.
		try {
			IWorkbenchBrowserSupport support
				= PlatformUI.getWorkbench().getBrowserSupport();
			IWebBrowser browser = support.getExternalBrowser();
			browser.openURL(new URL(urlBuilder.getURL()));
		} catch (Exception e) {
			SPV2ExConsole.getConsole().println(
					Messages.LaunchSPVBrowserHandler_BrowserLaunchFailFor 
					+ " " + urlBuilder.getURL());
			this.logger.error("Could not launch browser for " + urlBuilder.getURL(), e);
		}
		// The command has no result value to hand back.
		return null;
	}
	
	/**
	 * Always enabled, whether or not a target is reachable.
	 */
	@Override
	public boolean isEnabled() {
		return true;
	}

}
