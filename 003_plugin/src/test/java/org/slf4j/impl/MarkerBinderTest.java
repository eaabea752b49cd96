/*
 * Asserts that SLF4J's MarkerFactory creates markers with the requested name, and that it returns
 * the same factory that StaticMarkerBinder's singleton supplies.
 */
package org.slf4j.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.slf4j.MarkerFactory;

/** SLF4J binds its MarkerFactory through the plug-in's StaticMarkerBinder. */
public class MarkerBinderTest
{
    @Test
    public void markerFactoryBindsThroughThePluginsBinder()
    {
        assertEquals("spv2ex", MarkerFactory.getMarker("spv2ex").getName());
        assertEquals(StaticMarkerBinder.getSingleton().getMarkerFactory(), MarkerFactory.getIMarkerFactory());
    }
}
