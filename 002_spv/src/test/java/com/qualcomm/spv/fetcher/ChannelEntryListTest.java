/*
 * Tests ChannelEntryList and ChannelEntry using hand-built entries and channel descriptions held
 * as maps. The checks cover removing one of two entries that share a name, equality of entries by
 * name, configuration by name when two channels carry one name, and listeners registered twice
 * under one reference object.
 */
package com.qualcomm.spv.fetcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qualcomm.spv.fetcher.capture.ChannelDataListener;
import com.qualcomm.spv.fetcher.exceptions.FetcherException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.junit.Test;

/** The entry list's rules for entries that share a name, and an entry's listeners and equality. */
public class ChannelEntryListTest {

	private static ChannelEntry entry(String id, String name) {
		ChannelEntry entry = new ChannelEntry();
		entry.setId(id);
		entry.setName(name);
		return entry;
	}

	/**
	 * Builds a channel description with id, name, type and units keys, the form
	 * setConfigurationOnChannelEntriesByName reads.
	 */
	private static Map<String, Object> channel(String id, String name) {
		Map<String, Object> channel = new HashMap<String, Object>();
		channel.put("id", id);
		channel.put("name", name);
		channel.put("type", "double");
		channel.put("units", "");
		return channel;
	}

	@Test
	public void entriesThatShareANameStayApart() {
		ChannelEntryList list = new ChannelEntryList();
		ChannelEntry first = entry("a", "Same");
		ChannelEntry second = entry("b", "Same");
		list.add(first);
		list.add(second);
		// Because first and second are equal, removal must take this exact object, not the first
		// equal one.
		list.remove(second);
		assertEquals(1, list.size());
		assertSame(first, list.get(0));
		assertEquals(0, first.getIndex());

		// Equality ignores the differing ids, and the HashSet folding both into one shows hashCode
		// agrees too.
		assertTrue(first.equals(second));
		assertFalse(first.equals("Same"));
		assertEquals(1, new HashSet<ChannelEntry>(Arrays.asList(first, second)).size());
	}

	@Test
	public void aChannelListedTwiceLeavesAnotherEntryMissing() {
		ChannelEntryList list = new ChannelEntryList();
		list.add(entry("CPU usage", "CPU usage"));
		list.add(entry("Nope", "Nope"));
		ArrayList<Object> channels = new ArrayList<Object>();
		channels.add(channel("cpu.usage", "CPU usage"));
		// Both channels carry the name CPU usage, so that entry is matched while Nope gets no
		// channel and is the only one the exception names.
		channels.add(channel("cpu.usage2", "CPU usage"));
		try {
			list.setConfigurationOnChannelEntriesByName(channels);
			fail();
		} catch (FetcherException e) {
			assertEquals("Missing channels: Nope", e.getMessage());
		}
	}

	@Test
	public void aListenerAddedAgainUnderItsReferenceReplacesTheOld() {
		ChannelEntry entry = entry("a", "A");
		ChannelDataListener[] added = new ChannelDataListener[2];
		for (int i = 0; i < 2; i++) {
			added[i] = new ChannelDataListener() {
				public void onStart(ChannelEntry e, double t) {
				}
				public void onEntry(ChannelEntry e, double t, Map<String, Object> data) {
				}
				public void onStop(ChannelEntry e) {
				}
			};
			// Both listeners are added under the same reference, the test instance.
			entry.addDataListener(this, added[i]);
		}
		Iterator<ChannelDataListener> listeners = entry.getDataListeners();
		// Only the second listener is left.
		assertSame(added[1], listeners.next());
		assertFalse(listeners.hasNext());
		// Removing by that reference leaves no listener at all.
		entry.removeDataListenerByReferenceId(this);
		assertFalse(entry.getDataListeners().hasNext());
	}
}
