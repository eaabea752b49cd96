/*
 * Plain stand-in for RSE (Remote System Explorer), which no registry serves: only what the SPV2Ex plug-in
 * calls, with profiles and hosts kept in memory.
 */
package org.eclipse.rse.core.model;

/** A named group of hosts that can be switched on and off. */
public interface ISystemProfile
{
    IHost[] getHosts();

    boolean isActive();

    void setActive(boolean active);
}
