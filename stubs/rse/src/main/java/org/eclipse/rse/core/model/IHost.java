/*
 * Plain stand-in for RSE (Remote System Explorer), which no registry serves: only what the SPV2Ex plug-in
 * calls, with profiles and hosts kept in memory.
 */
package org.eclipse.rse.core.model;

import org.eclipse.rse.core.subsystems.ISubSystem;

/** A remote machine in a profile. */
public interface IHost
{
    String getName();

    ISubSystem[] getSubSystems();

    ISystemProfile getSystemProfile();
}
