/*
 * Plain stand-in for RSE (Remote System Explorer), which no registry serves: only what the SPV2Ex plug-in
 * calls, with profiles and hosts kept in memory.
 */
package org.eclipse.rse.core.subsystems;

/** One service of a host. */
public interface ISubSystem
{
    ISubSystemConfiguration getSubSystemConfiguration();
}
