/*
 * Prepares the Remote System Explorer for a shell on the target. execute first brings the RSE
 * system view to the front. It then looks up the remote host for the configured target host, SSH
 * port and user through SSHUtils, and activates that host's system profile if it is inactive. A
 * failure to open the view is only logged, so the host lookup still runs.
 */
package com.qualcomm.spv2ex.plugin.handlers;

import com.qualcomm.spv2ex.plugin.SPV2ExConfig;
import com.qualcomm.spv2ex.plugin.utils.SSHUtils;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.ISystemProfile;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StartSPVShellHandler extends AbstractHandler
{
    public static final String RSE_SYSTEM_VIEW = "org.eclipse.rse.ui.view.systemView";

    public StartSPVShellHandler()
    {
        logger.trace("Constructor");
    }

    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        logger.trace("execute:");
        // Show the system view.
        try
        {
            PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(StartSPVShellHandler.RSE_SYSTEM_VIEW);
        }
        catch (PartInitException e)
        {
            logger.error("Could not open view " + StartSPVShellHandler.RSE_SYSTEM_VIEW, e);
        }

        IHost host = SSHUtils.getIHost(SPV2ExConfig.getTargetHost(), SPV2ExConfig.getTargetSSHPort(), SPV2ExConfig.getTargetUser());

        // When getIHost returns null, the profile step is skipped and the command just returns.
        if (host != null)
        {
            ISystemProfile profile = host.getSystemProfile();

            if (!profile.isActive())
            {
                host.getSystemProfile().setActive(true);
            }
        }
        return null;
    }

    public boolean isEnabled()
    {
        return true;
    }

    private Logger logger = LoggerFactory.getLogger(StartSPVShellHandler.class);
}
