/*
 * Tests CSVMain's group matching directly, without a server. compareGroupArrays is checked against
 * single group paths, and addChannelsFromGroups against a ServerInfo's group patterns over
 * channels described in JSON.
 */
package com.qualcomm.spv.fetcher.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qualcomm.spv.common.json.JsonObjectModel;
import com.qualcomm.spv.fetcher.ChannelEntry;
import com.qualcomm.spv.fetcher.RunInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class GroupMatchingTest {

	private static ArrayList<Object> group(Object... parts) {
		return new ArrayList<Object>(Arrays.asList(parts));
	}

	@Test
	public void groupPathsMatchByLevelWithWildcardsBeforeTheLast() {
		CSVMain main = new CSVMain();
		ArrayList<String> query = new ArrayList<String>(Arrays.asList("*", "cpu"));
		// Levels are compared one by one without regard to case, and "*" matches any level. So
		// *,cpu matches System,CPU but neither System,Memory nor the one-level CPU, and "*" as the
		// last level matches nothing.
		assertTrue(main.compareGroupArrays(query, group("System", "CPU")));
		assertFalse(main.compareGroupArrays(query, group("System", "Memory")));
		assertFalse(main.compareGroupArrays(query, group("CPU")));
		assertFalse(main.compareGroupArrays(new ArrayList<String>(Arrays.asList("System", "*")), group("System", "CPU")));
	}

	@Test
	public void groupsAddEachMatchingChannelOnce() throws Exception {
		CSVMain main = new CSVMain();
		CSVMain.ServerInfo srv = main.new ServerInfo();
		srv.channels.add("a:raw");
		// Patterns are colon-separated levels. a is already listed as a channel, and d's group is
		// a plain string rather than a path.
		srv.groups.addAll(Arrays.asList("*:CPU", "system:cpu", ":Events", "Events"));
		ArrayList<Object> channels = JsonObjectModel.arrayValue(JsonObjectModel.fromJson("["
				+ "{\"id\":\"a\",\"groups\":[[\"System\",\"CPU\"]]},"
				+ "{\"id\":\"b\",\"groups\":[[\"System\",\"CPU\"],[\"Other\",\"CPU\"]]},"
				+ "{\"id\":\"c\",\"groups\":[[\"System\",\"Memory\"]]},"
				+ "{\"id\":\"d\",\"groups\":[\"Events\"]}]"));
		RunInfo runInfo = new RunInfo();
		main.addChannelsFromGroups(channels, runInfo, srv);

		ArrayList<String> ids = new ArrayList<String>();
		for (ChannelEntry entry : runInfo.getEntryList()) {
			ids.add(entry.getId() + ":" + entry.getFunction());
		}
		// Only b and d are added, with the raw function. a, already among the server's channels,
		// is not added again; b matches twice yet appears once; c's Memory group matches no
		// pattern.
		assertEquals(Arrays.asList("b:raw", "d:raw"), ids);
	}
}
