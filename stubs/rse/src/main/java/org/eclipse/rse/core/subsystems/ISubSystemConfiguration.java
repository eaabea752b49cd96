/*
 * Plain stand-in for RSE (Remote System Explorer), which no registry serves: only what the SPV2Ex plug-in
 * calls, with profiles and hosts kept in memory.
 */
package org.eclipse.rse.core.subsystems;

import org.eclipse.rse.core.model.IHost;

/** The kind of a subsystem: its connector service and whether its port can be set. */
public interface ISubSystemConfiguration
{
    IConnectorService getConnectorService(IHost host);

    boolean isPortEditable();
}
