package com.qualcomm.spv2ex.plugin;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

/**
 * The plug-in's console in the Console view. getConsole() adds it on the first call and shows it;
 * println writes a line to it from any thread.
 */
public class SPV2ExConsole extends MessageConsole
{
    private SPV2ExConsole()
    {
        super(Messages.SPV2ExConsole_ConsoleName, null);
        stream = newMessageStream();
    }

    public static synchronized SPV2ExConsole getConsole()
    {
        if (console == null)
        {
            console = new SPV2ExConsole();
            IConsoleManager manager = ConsolePlugin.getDefault().getConsoleManager();
            manager.addConsoles(new IConsole[] { console });
            manager.showConsoleView(console);
        }
        return console;
    }

    public void println(String message)
    {
        stream.println(message);
    }

    private final MessageConsoleStream stream;
    private static SPV2ExConsole console = null;
}
