/*
 * Plain stand-in for RSE (Remote System Explorer), which no registry serves: only what the SPV2Ex plug-in
 * calls, with profiles and hosts kept in memory.
 */
package org.eclipse.rse.core.model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A profile and its hosts, in memory. */
public class SystemProfile implements ISystemProfile
{
    private final String name;
    private final List<IHost> hosts = new CopyOnWriteArrayList<>();
    private volatile boolean active;

    SystemProfile(String name, boolean active)
    {
        this.name = name;
        this.active = active;
    }

    void add(IHost host)
    {
        hosts.add(host);
    }

    @Override
    public IHost[] getHosts()
    {
        return hosts.toArray(new IHost[0]);
    }

    @Override
    public boolean isActive()
    {
        return active;
    }

    @Override
    public void setActive(boolean active)
    {
        this.active = active;
        System.out.println("RSE stand-in: profile " + name + (active ? " activated" : " deactivated"));
    }
}
