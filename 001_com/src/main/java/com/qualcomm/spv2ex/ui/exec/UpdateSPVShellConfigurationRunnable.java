/*
 * Re-applies the target host, SSH port and user from SPV2ExConfig by finding or creating the
 * matching SSH host; the preference page queues this after OK, and the host is discarded.
 */
package com.qualcomm.spv2ex.ui.exec;

import com.qualcomm.spv2ex.plugin.SPV2ExConfig;
import com.qualcomm.spv2ex.plugin.utils.SSHUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpdateSPVShellConfigurationRunnable implements Runnable
{

	public UpdateSPVShellConfigurationRunnable()
	{
		logger.trace("Constructor");
	}
	
	@Override
	public void run()
	{
		logger.trace("run:");
		
		SSHUtils.getIHost(SPV2ExConfig.getTargetHost(), SPV2ExConfig.getTargetSSHPort(), SPV2ExConfig.getTargetUser());
		
	}

	private Logger logger = LoggerFactory.getLogger(UpdateSPVShellConfigurationRunnable.class);
}
