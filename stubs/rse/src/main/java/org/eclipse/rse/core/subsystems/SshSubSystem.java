/*
 * Plain stand-in for RSE (Remote System Explorer), which no registry serves: only what the SPV2Ex plug-in
 * calls, with profiles and hosts kept in memory.
 */
package org.eclipse.rse.core.subsystems;

import org.eclipse.rse.core.model.IHost;

/** The ssh subsystem of a host: its own configuration and connector service, port and user in memory. */
public class SshSubSystem implements ISubSystem, ISubSystemConfiguration, IConnectorService
{
    private final IHost host;
    private int port = 22;
    private String userId;

    public SshSubSystem(IHost host)
    {
        this.host = host;
    }

    @Override
    public ISubSystemConfiguration getSubSystemConfiguration()
    {
        return this;
    }

    @Override
    public IConnectorService getConnectorService(IHost forHost)
    {
        return forHost == host ? this : null;
    }

    @Override
    public boolean isPortEditable()
    {
        return true;
    }

    @Override
    public String getName()
    {
        return "ssh";
    }

    @Override
    public void setPort(int port)
    {
        this.port = port;
    }

    @Override
    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    @Override
    public void saveUserId()
    {
        System.out.println("RSE stand-in: host " + host.getName() + " ssh port " + port + " user " + userId);
    }
}
