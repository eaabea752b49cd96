/*
 * Adapts SLF4J to the Eclipse platform log. Info, warn and error calls, with or without format
 * arguments, become a Status of matching severity logged under the bundle that holds this class,
 * while trace and debug calls do nothing. Formatted calls are first expanded by MessageFormatter,
 * and format hands the result to log, so every enabled path ends in log.
 */
package org.slf4j.impl;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MarkerIgnoringBase;
import org.slf4j.helpers.MessageFormatter;

/**
 * Writes info, warn and error to the plug-in's Eclipse log (the Error Log view, .metadata/.log);
 * trace and debug are off. Outside OSGi it writes to standard error.
 */
public class SPV2ExLogger extends MarkerIgnoringBase
{
	private static final long serialVersionUID = 1L;

	/**
	 * Package-private, so loggers come from SPV2ExLoggerFactory in this package; the name prefixes
	 * every message.
	 */
	SPV2ExLogger(String name)
	{
		this.name = name;
	}

	/**
	 * The text is the logger name, a colon and the message, for example name Foo and message bad
	 * give "Foo: bad".
	 */
	private void log(int severity, String message, Throwable t)
	{
		String text = name + ": " + message;
		Bundle bundle = FrameworkUtil.getBundle(SPV2ExLogger.class);
		// getBundle returns null when the class was not loaded by an OSGi framework, as in a plain
		// unit test; the text and any stack trace then go to standard error and Platform.getLog is
		// never reached.
		if (bundle == null)
		{
			System.err.println(text);
			if (t != null)
				t.printStackTrace();
			return;
		}
		// The bundle's symbolic name is the status's plug-in id, and t may be null.
		Platform.getLog(bundle).log(new Status(severity, bundle.getSymbolicName(), text, t));
	}

	/**
	 * The tuple carries the expanded message and any throwable MessageFormatter took from the
	 * arguments, which log attaches to the status.
	 */
	private void format(int severity, FormattingTuple tuple)
	{
		log(severity, tuple.getMessage(), tuple.getThrowable());
	}

	/**
	 * Returning false lets callers skip building trace text; the trace methods discard their
	 * arguments.
	 */
	public boolean isTraceEnabled() { return false; }
	public void trace(String msg) { }
	public void trace(String format, Object arg) { }
	public void trace(String format, Object arg1, Object arg2) { }
	public void trace(String format, Object... arguments) { }
	public void trace(String msg, Throwable t) { }

	public boolean isDebugEnabled() { return false; }
	public void debug(String msg) { }
	public void debug(String format, Object arg) { }
	public void debug(String format, Object arg1, Object arg2) { }
	public void debug(String format, Object... arguments) { }
	public void debug(String msg, Throwable t) { }

	/**
	 * Info, warn and error each report enabled and map to IStatus.INFO, WARNING and ERROR in turn.
	 */
	public boolean isInfoEnabled() { return true; }
	public void info(String msg) { log(IStatus.INFO, msg, null); }
	public void info(String format, Object arg) { format(IStatus.INFO, MessageFormatter.format(format, arg)); }
	public void info(String format, Object arg1, Object arg2) { format(IStatus.INFO, MessageFormatter.format(format, arg1, arg2)); }
	public void info(String format, Object... arguments) { format(IStatus.INFO, MessageFormatter.arrayFormat(format, arguments)); }
	public void info(String msg, Throwable t) { log(IStatus.INFO, msg, t); }

	public boolean isWarnEnabled() { return true; }
	public void warn(String msg) { log(IStatus.WARNING, msg, null); }
	public void warn(String format, Object arg) { format(IStatus.WARNING, MessageFormatter.format(format, arg)); }
	public void warn(String format, Object arg1, Object arg2) { format(IStatus.WARNING, MessageFormatter.format(format, arg1, arg2)); }
	public void warn(String format, Object... arguments) { format(IStatus.WARNING, MessageFormatter.arrayFormat(format, arguments)); }
	public void warn(String msg, Throwable t) { log(IStatus.WARNING, msg, t); }

	public boolean isErrorEnabled() { return true; }
	public void error(String msg) { log(IStatus.ERROR, msg, null); }
	public void error(String format, Object arg) { format(IStatus.ERROR, MessageFormatter.format(format, arg)); }
	public void error(String format, Object arg1, Object arg2) { format(IStatus.ERROR, MessageFormatter.format(format, arg1, arg2)); }
	public void error(String format, Object... arguments) { format(IStatus.ERROR, MessageFormatter.arrayFormat(format, arguments)); }
	public void error(String msg, Throwable t) { log(IStatus.ERROR, msg, t); }
}
