/*
 * Handles the openWorkspaceFile request by opening a file found by its bare name anywhere in the
 * Eclipse workspace. It runs the same line and file checks as the disk-file handler, then strips
 * everything up to the last slash. Next, findFileInWorkspace walks each open project with a
 * ProjectVisitor until one yields a resource of that name. Finally it queues an
 * OpenResourceRunnable on the SWT display thread. Directory parts of the request are ignored, so
 * the first project in workspace order that holds a matching name wins.
 */
package com.qualcomm.spv2ex.plugin.httpd.handlers;

import com.qualcomm.spv.httpd.HTTPConnection;
import com.qualcomm.spv.httpd.HTTPRequestHandler;
import com.qualcomm.spv.httpd.HTTPResponse;
import com.qualcomm.spv2ex.plugin.Messages;
import com.qualcomm.spv2ex.plugin.SPV2ExConsole;
import com.qualcomm.spv2ex.plugin.httpd.APIConstants;
import com.qualcomm.spv2ex.plugin.httpd.APIError;
import com.qualcomm.spv2ex.plugin.httpd.ResponseUtils;
import com.qualcomm.spv2ex.ui.exec.OpenResourceRunnable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenWorkspaceFileHandler extends HTTPRequestHandler {

    public HTTPResponse doRequest(HTTPConnection conn) {
        logger.trace("doRequest()");

        String file_name = null;
        int line_num = 0;
        String line_string;

        String message;

        file_name = conn.getParam(APIConstants.PARAM_FILE);
        line_string = conn.getParam(APIConstants.PARAM_LINE_NUMBER);
        message = conn.getParam(APIConstants.PARAM_MESSAGE);

        if (line_string != null) {
            try {
                line_num = Integer.parseInt(line_string);
            } catch (NumberFormatException e) {
                return ResponseUtils.getErrorResponse(conn
                        .getParam(APIConstants.PARAM_JSONP), APIError.BADARGS,
                        "Bad line number.");
            }
        }

        if (file_name == null) {
            return ResponseUtils.getErrorResponse(conn
                    .getParam(APIConstants.PARAM_JSONP), APIError.BADARGS,
                    "No file name provided.");
        }

        final Matcher matcher = PATTERN_BASENAME.matcher(file_name);

        if (!matcher.matches()) {
            return ResponseUtils.getErrorResponse(conn
                    .getParam(APIConstants.PARAM_JSONP), APIError.BADARGS,
                    "Poorly formed file name.");
        }

        // For example, "src/a/Foo.java" becomes "Foo.java", and "Foo.java" stays as it is. A name
        // ending in "/" yields an empty base name.
        file_name = matcher.group(1);

        // The search runs on the request thread rather than the UI thread. It descends through
        // every resource of each project until one matches, so its cost grows with the workspace
        // size.
        IFile file = findFileInWorkspace(file_name);

        if (file == null) {
            logger.warn("File does not exist [" + file_name + "]");

            SPV2ExConsole.getConsole().println(
                    Messages.APIOpenFileHandler_FILENOTFOUND + " " + file_name);

            return ResponseUtils.getErrorResponse(conn
                    .getParam(APIConstants.PARAM_JSONP), APIError.NOTFOUND,
                    "File does not exist");
        }

        if (message != null) {
            SPV2ExConsole.getConsole().println(message);
        }

        // asyncExec returns before the editor opens, so the ok response only confirms that a file
        // was found and the open was scheduled.
        Display.getDefault().asyncExec(new OpenResourceRunnable(file, line_num));

        return ResponseUtils
                .getOkResponse(conn.getParam(APIConstants.PARAM_JSONP));
    }

    /**
     * One visitor is shared across all projects, and its first recorded resource ends the loop.
     * Returning false on a match only stops descent below that resource, so a later resource of
     * the same name in the same project replaces it. Closed or inaccessible projects are skipped.
     * A CoreException from one project is logged and the search moves on. Returns null when no
     * project holds the name.
     */
    public IFile findFileInWorkspace(String filename) {
        final ProjectVisitor pj = new ProjectVisitor(filename);

        IFile file = null;
        IWorkspaceRoot rootWorkspace = ResourcesPlugin.getWorkspace().getRoot();
        IProject[] projects = rootWorkspace.getProjects();

        for (IProject project : projects) {
            if (logger.isDebugEnabled()) {
                logger.debug("Checking project " + project.getName());
            }
            if (project.isAccessible() && project.isOpen()) {
                try {
                    project.accept(pj);
                } catch (CoreException e) {
                    logger.warn("Error checking project " + project.getName(),
                            e);
                }
                if (pj.getResource() != null) {
                    // Rebuilds an IFile handle in this project from the matched resource's
                    // project-relative path.
                    file = project.getFile(pj.getResource().getProjectRelativePath());
                    if (file != null) {
                        break;
                    }
                }
            }
        }

        if (logger.isDebugEnabled()) {
            if (file == null) {
                logger.debug("Could not find file " + filename);
            } else {
                logger.debug("Found file " + filename);
            }
        }

        return file;
    }

    /**
     * Records a resource whose name exactly equals fileToOpen, with case counting, and keeps
     * descending into every other resource.
     */
    private class ProjectVisitor implements IResourceVisitor {

        private IResource resource = null;

        public IResource getResource() {
            return this.resource;
        }

        ProjectVisitor(String filename) {
            this.fileToOpen = filename;
        }

        public boolean visit(IResource resource) throws CoreException {
            logger.debug("Resource " + resource.getName());
            if (fileToOpen.equals(resource.getName())) {
                this.resource = resource;
                return false;
            }

            return true;
        }

        private String fileToOpen;

    }

    /**
     * The lazy ".*?" lets "[^/]*" take the longest slash-free tail, so group 1 is the text after
     * the last "/".
     */
    private static final Pattern PATTERN_BASENAME = Pattern
            .compile(".*?([^/]*)$");
    private Logger logger = LoggerFactory
            .getLogger(OpenWorkspaceFileHandler.class);
}
