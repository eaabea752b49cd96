package org.slf4j.impl;

import org.slf4j.IMarkerFactory;
import org.slf4j.helpers.BasicMarkerFactory;
import org.slf4j.spi.MarkerFactoryBinder;

/**
 * Supplies markers through SLF4J's BasicMarkerFactory.
 */
public class StaticMarkerBinder implements MarkerFactoryBinder
{

	private StaticMarkerBinder()
	{
	}

	/**
	 * Created on the first call and reused after that. SLF4J's MarkerFactory finds this binder by
	 * its name in org.slf4j.impl and asks it for the singleton.
	 */
	public final static StaticMarkerBinder getSingleton()
	{
		if (instance == null)
		{
			instance = new StaticMarkerBinder();
		}
		return instance;
	}

	@Override
	public IMarkerFactory getMarkerFactory()
	{
		// Created on the first request and then shared.
		if (markerFactory == null)
			markerFactory = new BasicMarkerFactory();
		
		return markerFactory;
	}

	@Override
	public String getMarkerFactoryClassStr()
	{
		return BasicMarkerFactory.class.getName();
	}

	private static IMarkerFactory markerFactory = null;

	private static StaticMarkerBinder instance = null;
}
