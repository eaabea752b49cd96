package com.qualcomm.spv2ex.ui.exec;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * This class is used to launch a runnable in the workbench
 * to open a workspace file, as OpenFileRunnable does for other files.
 */
public class OpenResourceRunnable extends OpenFileRunnable
{
	/**
	 * lineNumber is 1-based. A value of 0 or less opens the file without moving the caret.
	 */
	public OpenResourceRunnable(IFile fileToOpen, int lineNumber)
	{
		super(null, lineNumber);
		this.fileToOpen = fileToOpen;
	}

	@Override
	public void run()
	{
		logger.trace("run()");

		// Run this on the UI thread, for example through Display.asyncExec.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		try
		{
			IEditorPart part = IDE.openEditor(page, fileToOpen);
			if (part != null)
			{
				part.setFocus();
				logger.debug("Opened file " + fileToOpen);
				goToLine(part);
			}
		}
		catch (PartInitException e)
		{
			logger.error("Could not open file " + fileToOpen, e);
		}
	}

	private IFile fileToOpen;
	private Logger logger = LoggerFactory.getLogger(OpenResourceRunnable.class);
}
