/*
 * Plain stand-in for RSE (Remote System Explorer), which no registry serves: only what the SPV2Ex plug-in
 * calls, with profiles and hosts kept in memory.
 */
package org.eclipse.rse.core;

import org.eclipse.rse.core.model.ISystemRegistry;
import org.eclipse.rse.core.model.SystemRegistry;

/** Hands out the one system registry and the system type registry. */
public class RSECorePlugin
{
    private static final ISystemRegistry SYSTEM_REGISTRY = new SystemRegistry();
    private static final IRSECoreRegistry CORE_REGISTRY = id -> () -> id;

    private RSECorePlugin()
    {
    }

    public static ISystemRegistry getTheSystemRegistry()
    {
        return SYSTEM_REGISTRY;
    }

    public static IRSECoreRegistry getTheCoreRegistry()
    {
        return CORE_REGISTRY;
    }
}
