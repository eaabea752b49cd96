/*
 * Loads the plugin's localized strings. When the class is first initialized, the static block has
 * Eclipse NLS copy each value from the properties bundle into the public static field whose name
 * matches its key, so callers read fields such as Messages.Bundle_Name directly.
 */
package com.qualcomm.spv2ex.plugin;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    /**
     * Dotted base name of the properties bundle. NLS resolves it to a path under OSGI-INF/l10n and
     * picks a locale-specific variant of the file when one exists.
     */
    private static final String BUNDLE_NAME = "OSGI-INF.l10n.bundle"; //$NON-NLS-1$

    /**
     * Each field name must equal a key in the bundle exactly, so renaming a field without renaming
     * its key leaves the field without its text.
     */
    public static String APIErrors_NONE;
    public static String APIErrors_UNKNOWN;
    public static String APIErrors_NOSESSION;
    public static String APIErrors_CANTCREATESESSION;
    public static String APIErrors_BADARGS;
    public static String APIErrors_NOTFOUND;
    public static String APIErrors_NOMEM;
    public static String APIErrors_NOOPEN;
    public static String APIErrors_NOCREATE;
    public static String APIErrors_BADSETUP;
    public static String APIErrors_NOTIMPLEMENTED;
    public static String APIErrors_LIMITREACHED;
    public static String EnableServerHandler_ServerAlreadyBound;
    public static String EnableServerHandler_ServerStartedOnPort;
    public static String EnableServerHandler_ServerStopped;
    public static String Preferences_Description;
    public static String Preferences_Port;
    public static String Preferences_Target_Host;
    public static String Preferences_Target_Port;
    public static String Preferences_Target_SSHPort;
    public static String CommandCategory;
    public static String SPV;
    public static String SPV2ExConsole_ConsoleName;
    public static String SPVLong;
    public static String EnableServer;
    public static String PreferencesPageTitle;
    public static String Bundle_Vendor;
    public static String Bundle_Name;
    public static String Bundle_Copyright;
    public static String APIOpenFileHandler_FILENOTFOUND;
    public static String APIOpenFileHandler_ISNOTAFILE;
    public static String LaunchSPVBrowserHandler_BrowserLaunchFailFor;
    
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages()
    {
    }
}
