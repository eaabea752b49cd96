/*
 * Reads the plug-in's connection settings from the Activator's preference store and falls back to
 * built-in defaults when a setting is unset. Each public getter passes its preference key and
 * default to one of two private helpers, one for text and one for integers. Nothing is cached, so
 * every call reads the store again and sees changes at once.
 */
package com.qualcomm.spv2ex.plugin;

import org.eclipse.jface.preference.IPreferenceStore;

public class SPV2ExConfig {

	// Default configuration values
	public static final int DEFAULT_PORT = 4583;
	public static final String DEFAULT_TARGET_HOST = "localhost";
	public static final int DEFAULT_TARGET_PORT = 8000;
	public static final int DEFAULT_TARGET_SSHPORT = 8001;
	public static final String DEFAULT_TARGET_USER = "root";
	
	// The URIs for launching the web app
	public static final String TARGET_LAUNCH_URI = "/plotx";
	public static final String TARGET_LAUNCH_OPROFILE_URI = "/oprofile";
	public static final String PROFILE_NAME = "SPV";
	
	/**
	 * Private so the class cannot be instantiated; every member is static.
	 */
	private SPV2ExConfig() {}

	public static int getPort() {
		return getPreferenceInt(PREFERENCE_PORT, DEFAULT_PORT);
	}
	
	public static int getTargetPort() {
		return getPreferenceInt(PREFERENCE_TARGET_PORT, DEFAULT_TARGET_PORT);
	}
	
	public static int getTargetSSHPort() {
		return getPreferenceInt(PREFERENCE_TARGET_SSHPORT, DEFAULT_TARGET_SSHPORT);
	}
	
	public static String getTargetHost() {
		return getPreferenceString(PREFERENCE_TARGET_HOST, DEFAULT_TARGET_HOST);
	}
	
	public static String getTargetUser() {
		return getPreferenceString(PREFERENCE_TARGET_USER, DEFAULT_TARGET_USER);
	}
	
	/**
	 * The value is trimmed, and a null, empty or whitespace-only result returns the default, so "
	 * " gives the default while " devbox " gives "devbox".
	 */
	private static String getPreferenceString(String name, String defaultValue) {
		IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();
		String value = prefStore.getString(name);
		if (value == null) {
			return defaultValue;
		}
		value = value.trim();
		if (value.length() == 0) {
			return defaultValue;
		}
		return value;
	}
	
	/**
	 * A stored 0 counts as unset and returns the default, so a port of 0 can never be configured;
	 * any other value, negative ones included, is returned unchanged.
	 */
	private static int getPreferenceInt(String name, int defaultValue) {
		int value;
		IPreferenceStore prefStore = Activator.getDefault().getPreferenceStore();
		value = prefStore.getInt(name);
		if (value == 0) {
			return defaultValue;
		} else {
			return value;
		}
	}
	
	// The keys which are stored in the preferences
	public static final String PREFERENCE_PORT = "portPreference";
	public static final String PREFERENCE_TARGET_HOST = "targetHostPreference";
	public static final String PREFERENCE_TARGET_PORT = "targetPortPreference";
	public static final String PREFERENCE_TARGET_SSHPORT = "targetSSHPortPreference";
	public static final String PREFERENCE_TARGET_USER = "targetUserPreference";
	
}
