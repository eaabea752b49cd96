package com.qualcomm.spv.fetcher.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSVMainOptionsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void helpShowsTitleAndUsage() throws Exception {
		Fetcher f = new Fetcher(tmp.getRoot(), "-h");
		assertEquals(0, f.exitCode);
		assertTrue(f.out, f.out.startsWith("SPV Fetcher"));
		assertTrue(f.out, f.out.contains("Copyright"));
		assertTrue(f.out, f.out.contains("USAGE:"));
	}

	@Test
	public void badOptionsEndWithAMessage() throws Exception {
		Fetcher f = new Fetcher(tmp.getRoot(), "capture", "-collection-time=abc");
		assertEquals(1, f.exitCode);
		assertTrue(f.err, f.err.contains("Option -collection-time value 'abc' is not a number"));

		f = new Fetcher(tmp.getRoot(), "capture", "-workspace");
		assertEquals(1, f.exitCode);
		assertTrue(f.err, f.err.contains("Option -workspace requires a value."));

		f = new Fetcher(tmp.getRoot(), "capture", "-nonsense=1");
		assertEquals(1, f.exitCode);
		assertTrue(f.err, f.err.contains("Unknown option -nonsense"));

		f = new Fetcher(tmp.getRoot(), "fly");
		assertEquals(1, f.exitCode);
		assertTrue(f.err, f.err.contains("Unknown action"));
	}

	@Test
	public void correlateWithoutRunsFails() throws Exception {
		// newFolder gives an empty workspace, so there is no run to correlate.
		Fetcher f = new Fetcher(tmp.getRoot(), "correlate", "-workspace=" + tmp.newFolder("ws"));
		assertEquals(1, f.exitCode);
		assertTrue(f.err, f.err.contains("There are no runs in the workspace."));
	}
}
