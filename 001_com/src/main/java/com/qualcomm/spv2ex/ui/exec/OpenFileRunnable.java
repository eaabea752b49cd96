/*
 * Opens a local file in an editor in the active workbench window and, for text editors, selects a
 * 1-based line. It must run on the UI thread, where the active window is available. The logger is
 * static and set by the first constructor call, before any run.
 */
package com.qualcomm.spv2ex.ui.exec;

import java.io.File;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * This class is used to launch a runnable in the workbench
 * to open a file.
 */
public class OpenFileRunnable implements Runnable
{

	private File fileToOpen;
	/**
	 * A lineNumber of zero or less opens the file without moving to a line.
	 */
	public OpenFileRunnable(File fileToOpen, int lineNumber)
	{
		this.fileToOpen = fileToOpen;
		this.lineNumber	= lineNumber;
		
		if (logger == null)
			logger = LoggerFactory.getLogger(OpenFileRunnable.class);
	
	}
	
	@Override
	public void run()
	{
		logger.trace("run()");
		
		// Going through EFS lets files outside the workspace open.
		IFileStore fileStore = EFS.getLocalFileSystem().getStore(fileToOpen.toURI());
		IWorkbenchWindow iw = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = iw.getActivePage();
		
		try
		{
			// The editor is chosen by file type and may be an already open one; failure throws
			// PartInitException.
			IEditorPart part = IDE.openEditorOnFileStore(page, fileStore);
			if (part != null)
			{	
				part.setFocus();
				logger.debug("Opened file " + fileToOpen);
				
				// Go to line?
				goToLine(part);
			}
		}
		catch (PartInitException e)
		{
			logger.error("Could not open file " + fileToOpen, e);
		}
		
	}
	
	protected void goToLine(IEditorPart editorPart)
	{
		// Non-text editors have no document to navigate.
		if (!(editorPart instanceof ITextEditor) || lineNumber <= 0)
			return;

		ITextEditor editor = (ITextEditor) editorPart;
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		if (document != null)
		{
			IRegion lineInfo = null;
			try
			{
				lineInfo = document.getLineInformation(lineNumber - 1);
			}
			catch (BadLocationException e)
			{
				// ignored
			}
			if (lineInfo != null)
			{
				// The region covers the line's text without its delimiter, so the whole line is
				// highlighted and scrolled into view.
				editor.selectAndReveal(lineInfo.getOffset(), lineInfo.getLength());
				logger.debug("Moved to line " + lineNumber);
			}
		}
	}

	private int lineNumber = 0;
	private static Logger logger = null;
	
}
