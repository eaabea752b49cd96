/*
 * Plain stand-in for RSE (Remote System Explorer), which no registry serves: only what the SPV2Ex plug-in
 * calls, with profiles and hosts kept in memory.
 */
package org.eclipse.rse.core.model;

import org.eclipse.rse.core.IRSESystemType;

/** Holds the system profiles and creates profiles and hosts. */
public interface ISystemRegistry
{
    ISystemProfile getSystemProfile(String name);

    ISystemProfile createSystemProfile(String name, boolean makeActive) throws Exception;

    IHost createHost(String profileName, IRSESystemType systemType, String hostName, String hostAddress,
            String description) throws Exception;
}
