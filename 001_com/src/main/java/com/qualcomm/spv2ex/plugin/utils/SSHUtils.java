/*
 * Finds or creates a Remote System Explorer SSH host in the SPV system profile, named "SPV -
 * host:port". The profile is created if missing, and existing hosts are matched by that name. When
 * the host is new, it sets the port and user on each subsystem whose port is editable. An existing
 * host is returned unchanged, so a different user for the same host and port is not applied.
 * Exceptions are logged, not thrown.
 */
package com.qualcomm.spv2ex.plugin.utils;

import com.qualcomm.spv2ex.plugin.SPV2ExConfig;

import org.eclipse.rse.core.IRSESystemType;
import org.eclipse.rse.core.RSECorePlugin;
import org.eclipse.rse.core.model.IHost;
import org.eclipse.rse.core.model.ISystemProfile;
import org.eclipse.rse.core.model.ISystemRegistry;
import org.eclipse.rse.core.subsystems.IConnectorService;
import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.core.subsystems.ISubSystemConfiguration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SSHUtils
{
	/**
	 * Returns the matching or new host; null if creation failed before the host existed.
	 */
	public static IHost getIHost(String hostname, int port, String user)
	{
		IHost host = null;
		
		String hostLabel = "SPV - " + hostname + ":" + port;
		
		// Get the SPV System Profile. Create it if it does not exist
		ISystemRegistry sr = RSECorePlugin.getTheSystemRegistry();
		
		try
		{
			ISystemProfile profile = sr.getSystemProfile(SPV2ExConfig.PROFILE_NAME);
			if (profile == null)
			{
				logger.debug("Creating new profile for SPV");
				// true makes the new profile active so hosts can be created in it.
				profile = sr.createSystemProfile(SPV2ExConfig.PROFILE_NAME, true);
			}
			else
			{
				if (logger.isDebugEnabled())
					logger.debug("Profile for SPV already exists.");
			}

			// Check if the host already exists
			IHost[] hostList = profile.getHosts();
			// Linear scan by name; the first match is returned, so duplicate names resolve to the
			// earlier host.
			for (int i=0; i < hostList.length; i++)
			{
				logger.debug("Comparing host [" + hostLabel + "] with [" + hostList[i].getName() + "]");
				if (hostLabel.equals(hostList[i].getName()))
				{
					logger.debug("Host [" + hostLabel + "] already exists");
					return hostList[i];
				}
			}
			
			// Host does not exist. Create it.
			if (logger.isDebugEnabled())
				logger.debug("Creating new host [" + hostLabel + "]");
			
			IRSESystemType st = RSECorePlugin.getTheCoreRegistry().getSystemTypeById("org.eclipse.rse.systemtype.ssh");
			host = sr.createHost(SPV2ExConfig.PROFILE_NAME, st, hostLabel, hostname, hostLabel);

			// Setup the target port for the various subsystems
			ISubSystem[] subSystems = host.getSubSystems();
			for (int i =0; i < subSystems.length; i++)
			{
				ISubSystemConfiguration conf = subSystems[i].getSubSystemConfiguration();
				IConnectorService service = conf.getConnectorService(host);
				// Only port-editable subsystems get the port and user; saveUserId persists the
				// user id.
				if(conf.isPortEditable())
				{
					logger.debug("Updating service " + service.getName());
					service.setPort(port);
					service.setUserId(user);
					service.saveUserId();
				}
			}
		}
		catch (Exception e)
		{
			// If failure comes after createHost, the partly configured host is still returned
			// below.
			logger.error("Could not create host " + hostname + ":" + port, e);
		}
		
		return host;
	}
	
	private static Logger logger = LoggerFactory.getLogger(SSHUtils.class);
}
