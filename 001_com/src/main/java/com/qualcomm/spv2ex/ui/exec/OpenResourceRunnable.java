package com.qualcomm.spv2ex.ui.exec;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * This class is used to launch a runnable in the workbench
 * to open a workspace file, as OpenFileRunnable does for other files.
 */
public class OpenResourceRunnable implements Runnable
{
	/**
	 * lineNumber is 1-based. A value of 0 or less opens the file without moving the caret.
	 */
	public OpenResourceRunnable(IFile fileToOpen, int lineNumber)
	{
		this.fileToOpen = fileToOpen;
		this.lineNumber = lineNumber;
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

	private void goToLine(IEditorPart editorPart)
	{
		if (!(editorPart instanceof ITextEditor) || lineNumber <= 0)
			return;

		ITextEditor editor = (ITextEditor) editorPart;
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		if (document != null)
		{
			try
			{
				// Document lines are 0-based; a line past the end selects nothing.
				IRegion lineInfo = document.getLineInformation(lineNumber - 1);
				editor.selectAndReveal(lineInfo.getOffset(), lineInfo.getLength());
				logger.debug("Moved to line " + lineNumber);
			}
			catch (BadLocationException e)
			{
				// ignored
			}
		}
	}

	private IFile fileToOpen;
	private int lineNumber = 0;
	private Logger logger = LoggerFactory.getLogger(OpenResourceRunnable.class);
}
