/*
 * Round-trips run records through files in a temporary folder: a RunIndex entry through its CSV
 * index file, and a RunInfoList holding one run and one configured channel through its JSON file.
 * Each field read back is compared with what was set.
 */
package com.qualcomm.spv.fetcher;

import static org.junit.Assert.assertEquals;

import com.qualcomm.spv.common.json.JsonObjectModel;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RunIndexTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void entriesAreReadBackAndBadRowsSkipped() throws Exception {
		File file = new File(tmp.getRoot(), "runIndex.csv");
		RunIndex index = new RunIndex(file.getPath());
		RunIndexEntry entry = new RunIndexEntry();
		entry.setId("r1");
		entry.setDirName("dir1");
		// The comma and quotes make this label need quoting in the CSV.
		entry.setLabel("label, with \"quotes\"");
		entry.setRunTime(1766000000.25);
		entry.setSampleCount(42);
		index.addIndexEntry(entry);
		try (FileWriter w = new FileWriter(file, true)) {
			// Appends two bad rows, one whose fourth field is not a number and one with too few
			// fields; the read below must skip both.
			w.write("r2,dir2,label2,notanumber,1\r\nshort,row\r\n");
		}

		ArrayList<RunIndexEntry> back = new RunIndex(file.getPath()).getAllEntries();
		assertEquals(1, back.size());
		assertEquals("r1", back.get(0).getId());
		assertEquals("dir1", back.get(0).getDirName());
		assertEquals("label, with \"quotes\"", back.get(0).getLabel());
		// The fraction of the run time must survive within 1e-6.
		assertEquals(1766000000.25, back.get(0).getRunTime(), 1e-6);
		assertEquals(42, back.get(0).getSampleCount());
	}

	@Test
	public void runJsonIsReadBack() throws Exception {
		RunInfoList list = new RunInfoList();
		list.resize(1);
		list.setLocalStartTime(1766000000.5);
		list.setDuration(3.25);
		RunInfo run = list.get(0);
		run.setLocation("127.0.0.1:8000");
		run.setStartTime(1766000001.125);
		ChannelEntry entry = new ChannelEntry();
		entry.setId("cpu.load");
		entry.setFunction("mean");
		run.getEntryList().add(entry);
		// Configuration matches by id: no entry has id other, and cpu.load takes the name Load.
		run.getEntryList().setConfigurationOnChannelEntries(JsonObjectModel.arrayValue(JsonObjectModel.fromJson(
				"[{\"id\":\"other\"},{\"id\":\"cpu.load\",\"name\":\"Load\",\"type\":\"double\",\"units\":\"\"}]")));
		File file = new File(tmp.getRoot(), "run.json");
		list.saveFile(file.getPath());

		RunInfoList back = new RunInfoList();
		back.loadFile(file.getPath());
		assertEquals(1, back.size());
		assertEquals(1766000000.5, back.getLocalStartTime(), 1e-9);
		assertEquals(3.25, back.getDuration(), 1e-9);
		assertEquals("127.0.0.1:8000", back.get(0).getLocation());
		assertEquals(1766000001.125, back.get(0).getStartTime(), 1e-9);
		ChannelEntry e = back.get(0).getEntryList().get(0);
		assertEquals("cpu.load", e.getId());
		assertEquals("Load", e.getName());
		// The function set before configuration survives the save and load.
		assertEquals("mean", e.getFunction());
	}
}
