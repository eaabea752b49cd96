/*
 * Plain stand-in for RSE (Remote System Explorer), which no registry serves: only what the SPV2Ex plug-in
 * calls, with profiles and hosts kept in memory.
 */
package org.eclipse.rse.core.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.rse.core.IRSESystemType;

/** The profiles by name, in memory. */
public class SystemRegistry implements ISystemRegistry
{
    private final Map<String, SystemProfile> profiles = new ConcurrentHashMap<>();

    @Override
    public ISystemProfile getSystemProfile(String name)
    {
        return profiles.get(name);
    }

    @Override
    public ISystemProfile createSystemProfile(String name, boolean makeActive) throws Exception
    {
        if (profiles.containsKey(name))
            throw new Exception("Profile " + name + " already exists");
        SystemProfile profile = new SystemProfile(name, makeActive);
        profiles.put(name, profile);
        System.out.println("RSE stand-in: created profile " + name + (makeActive ? " (active)" : ""));
        return profile;
    }

    @Override
    public IHost createHost(String profileName, IRSESystemType systemType, String hostName, String hostAddress,
            String description) throws Exception
    {
        SystemProfile profile = profiles.get(profileName);
        if (profile == null)
            throw new Exception("No profile " + profileName);
        if (systemType == null)
            throw new Exception("No system type for host " + hostName);
        // Each host gets just one ssh subsystem, whatever its system type, unlike RSE, which
        // builds subsystems from the subsystem configurations registered for that type.
        Host host = new Host(hostName, profile);
        profile.add(host);
        System.out.println("RSE stand-in: created host " + hostName + " at " + hostAddress + " (" + systemType.getId()
                + ") in profile " + profileName);
        return host;
    }
}
