/*
 * Looks through every META-INF/MANIFEST.MF visible to this class's loader and returns the
 * Implementation-Version of the first whose Extension-Name equals the given name.
 */
package com.qualcomm.spv.fetcher.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

public class JarUtils
{
	public static String getExtensionVersion(String extensionName)
	{
		Enumeration<URL> resources;

		try {
			resources = JarUtils.class.getClassLoader().getResources("META-INF/MANIFEST.MF");

			while (resources.hasMoreElements()) {
				Manifest manifest;
				try (InputStream in = resources.nextElement().openStream()) {
					manifest = new Manifest(in);
				}
				Attributes mainAttribs = manifest.getMainAttributes();

				String extension = mainAttribs.getValue("Extension-Name");
				String version = mainAttribs.getValue("Implementation-Version");

				if (extension != null && extension.equals(extensionName) && version != null) {
					return version;
				}
			}
			// A missing match or version, and likewise any I/O failure, yields an empty string
			// rather than null.
			return "";
		} catch (IOException e) {
			return "";
		}
	}
}
