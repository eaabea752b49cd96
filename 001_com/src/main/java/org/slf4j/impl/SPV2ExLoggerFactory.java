package org.slf4j.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

/**
 * The plug-in's SLF4J logger factory: one SPV2ExLogger per name, writing to the Eclipse log.
 */
public class SPV2ExLoggerFactory implements ILoggerFactory
{
	@Override
	public Logger getLogger(String name)
	{
		Logger logger = loggers.get(name);
		if (logger == null)
		{
			logger = new SPV2ExLogger(name);
			loggers.put(name, logger);
		}
		return logger;
	}

	private final Map<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();
}
