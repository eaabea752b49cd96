package com.qualcomm.spv2ex.plugin;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Static accessors over the plug-in preference store, each falling back to a default.
 */
public class SPV2ExConfig
{
    public static final int DEFAULT_PORT = 4583;
    public static final String DEFAULT_TARGET_HOST = "localhost";
    public static final int DEFAULT_TARGET_PORT = 8000;
    public static final int DEFAULT_TARGET_SSHPORT = 8001;
    public static final String DEFAULT_TARGET_USER = "root";

    public static final String TARGET_LAUNCH_URI = "/plotx";
    public static final String PROFILE_NAME = "SPV";

    public static final String PREFERENCE_PORT = "portPreference";
    public static final String PREFERENCE_TARGET_HOST = "targetHostPreference";
    public static final String PREFERENCE_TARGET_PORT = "targetPortPreference";
    public static final String PREFERENCE_TARGET_SSHPORT = "targetSSHPortPreference";
    public static final String PREFERENCE_TARGET_USER = "targetUserPreference";

    private SPV2ExConfig()
    {
    }

    public static int getPort()
    {
        return getPreferenceInt(SPV2ExConfig.PREFERENCE_PORT, SPV2ExConfig.DEFAULT_PORT);
    }

    public static int getTargetPort()
    {
        return getPreferenceInt(SPV2ExConfig.PREFERENCE_TARGET_PORT, SPV2ExConfig.DEFAULT_TARGET_PORT);
    }

    public static int getTargetSSHPort()
    {
        return getPreferenceInt(SPV2ExConfig.PREFERENCE_TARGET_SSHPORT, SPV2ExConfig.DEFAULT_TARGET_SSHPORT);
    }

    public static String getTargetHost()
    {
        return getPreferenceString(SPV2ExConfig.PREFERENCE_TARGET_HOST, SPV2ExConfig.DEFAULT_TARGET_HOST);
    }

    public static String getTargetUser()
    {
        return getPreferenceString(SPV2ExConfig.PREFERENCE_TARGET_USER, SPV2ExConfig.DEFAULT_TARGET_USER);
    }

    private static String getPreferenceString(String name, String defaultValue)
    {
        // Needs a started plug-in, since getDefault() is null before start() and after stop().
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        String value = store.getString(name);

        if (value == null)
            return defaultValue;

        // A value that is only whitespace counts as unset, so "  " gives "localhost" for the host.
        value = value.trim();

        if (value.length() == 0)
            return defaultValue;

        return value;
    }

    private static int getPreferenceInt(String name, int defaultValue)
    {
        IPreferenceStore store = Activator.getDefault().getPreferenceStore();
        int value;

        value = store.getInt(name);
        // getInt yields 0 when the key has no value, so 0 means unset. A stored 0 becomes the
        // default, e.g. 4583 for the server port.
        if (value == 0)
        {
            value = defaultValue;
        }
        return value;
    }
}
