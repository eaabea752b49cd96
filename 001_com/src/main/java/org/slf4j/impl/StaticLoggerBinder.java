package org.slf4j.impl;

import org.slf4j.ILoggerFactory;
import org.slf4j.spi.LoggerFactoryBinder;

/**
 * Singleton logger binder.
 */
public class StaticLoggerBinder implements LoggerFactoryBinder
{

	// Singleton pattern.
	private StaticLoggerBinder()
	{
	}

	/**
	 * Created on the first call and reused after that. SLF4J finds this binder by its name in
	 * org.slf4j.impl.
	 */
	public final static StaticLoggerBinder getSingleton()
	{
		if (instance == null)
		{
			instance = new StaticLoggerBinder();
		}
		return instance;
	}

	@Override
	public ILoggerFactory getLoggerFactory()
	{
		// The factory is created on the first request and shared by every later caller.
		if (loggerFactory == null ) 
		{
			loggerFactory = new SPV2ExLoggerFactory();
		}

		return loggerFactory;
	}

	/**
	 * Declare the version of the SLF4J API this implementation is compiled against.
	 */
	public static String REQUESTED_API_VERSION = "1.7.7"; // !final

	@Override
	public String getLoggerFactoryClassStr()
	{
		// Reports the factory class name without creating the factory.
		return SPV2ExLoggerFactory.class.getName();
	}

	/**
	 * The unique instance of this class.
	 */
	private static StaticLoggerBinder instance = null;

	/**
	 * The unique logger factory instance for this plugin
	 */
	private static ILoggerFactory loggerFactory = null;
}
