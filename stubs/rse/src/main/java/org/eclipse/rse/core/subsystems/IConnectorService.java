/*
 * Plain stand-in for RSE (Remote System Explorer), which no registry serves: only what the SPV2Ex plug-in
 * calls, with profiles and hosts kept in memory.
 */
package org.eclipse.rse.core.subsystems;

/** How a subsystem connects: port and user. */
public interface IConnectorService
{
    String getName();

    void setPort(int port);

    void setUserId(String userId);

    void saveUserId();
}
