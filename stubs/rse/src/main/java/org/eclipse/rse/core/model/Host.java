/*
 * Plain stand-in for RSE (Remote System Explorer), which no registry serves: only what the SPV2Ex plug-in
 * calls, with profiles and hosts kept in memory.
 */
package org.eclipse.rse.core.model;

import org.eclipse.rse.core.subsystems.ISubSystem;
import org.eclipse.rse.core.subsystems.SshSubSystem;

/** A host with one ssh subsystem. */
public class Host implements IHost
{
    private final String name;
    private final ISystemProfile profile;
    private final ISubSystem[] subSystems;

    Host(String name, ISystemProfile profile)
    {
        this.name = name;
        this.profile = profile;
        this.subSystems = new ISubSystem[] { new SshSubSystem(this) };
    }

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public ISubSystem[] getSubSystems()
    {
        return subSystems.clone();
    }

    @Override
    public ISystemProfile getSystemProfile()
    {
        return profile;
    }
}
