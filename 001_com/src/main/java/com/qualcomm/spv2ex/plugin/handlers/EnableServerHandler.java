/*
 * Turns the embedded HTTP server on and off from a toggle-style workbench command. execute flips
 * the command's toggle state and, depending on the new state, starts or stops the SPVServer
 * singleton. After a start attempt it checks isRunning rather than the exception. If the server
 * did not come up, it flips the toggle back so the UI state matches the server, then reports the
 * failure by dialog, console and log.
 */
package com.qualcomm.spv2ex.plugin.handlers;

import com.qualcomm.spv2ex.plugin.Messages;
import com.qualcomm.spv2ex.plugin.SPV2ExConsole;
import com.qualcomm.spv2ex.plugin.httpd.SPVServer;

import java.io.IOException;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnableServerHandler extends AbstractHandler
{
    /**
     * The constructor.
     */
    public EnableServerHandler()
    {
        logger.trace("Constructor");
    }

    @Override
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // toggleCommandState returns the state from before the flip, so negating it gives the new
        // state: previously off means the server should now be on.
        boolean serverEnabled = !HandlerUtil.toggleCommandState(event.getCommand());

        // If we are toggling the server on then try to start up the server.
        if (serverEnabled)
            startServer(event);
        else
            stopServer(event);

        return null;
    }

    public boolean isEnabled()
    {
        return true;
    }

    private void startServer(ExecutionEvent event) throws ExecutionException
    {
        logger.trace("startServer()");
        try
        {
            SPVServer.getInstance().start();
        }
        catch (IOException e)
        {
            // do nothing, already handled below
        }

        // Success is judged only by isRunning, so an IOException from start, which is swallowed
        // above, also ends up in the failure branch.
        if (SPVServer.getInstance().isRunning())
        {
            SPV2ExConsole.getConsole().println(Messages.EnableServerHandler_ServerStartedOnPort + " " + SPVServer.getInstance().getPort());
            logger.info(Messages.EnableServerHandler_ServerStartedOnPort + " " + SPVServer.getInstance().getPort());
        }
        else
        {
            // Toggle the command state back because the attempt to bind it failed.
            HandlerUtil.toggleCommandState(event.getCommand());

            IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
            // Every failure to start is reported with the already-bound message, whatever its
            // actual cause.
            MessageDialog.openInformation(window.getShell(), Messages.Bundle_Name, Messages.EnableServerHandler_ServerAlreadyBound);
            SPV2ExConsole.getConsole().println(Messages.EnableServerHandler_ServerAlreadyBound);
            logger.info(Messages.EnableServerHandler_ServerAlreadyBound);
        }

    }

    private void stopServer(ExecutionEvent event)
    {
        logger.trace("stopServer()");
        SPVServer.getInstance().stop();
        SPV2ExConsole.getConsole().println(Messages.EnableServerHandler_ServerStopped );
        logger.info(Messages.EnableServerHandler_ServerStopped );
    }

    private Logger logger = LoggerFactory.getLogger(EnableServerHandler.class);
}
