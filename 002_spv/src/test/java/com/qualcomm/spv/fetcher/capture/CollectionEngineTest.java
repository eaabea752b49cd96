/*
 * Runs ChannelControl against a QuicStatStandIn server on a free local port and checks what
 * channel data listeners hear. The tests cover strictly rising sample times at the asked density,
 * an entry count that restarts with each start, the stopping of an already started run when a
 * later run cannot connect, and a start that fails when a data file cannot be created. Each test
 * stops the server in a finally block.
 */
package com.qualcomm.spv.fetcher.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.qualcomm.spv.fetcher.ChannelEntry;
import com.qualcomm.spv.fetcher.RunInfo;
import com.qualcomm.spv.fetcher.RunInfoList;
import com.qualcomm.spv.fetcher.capture.csv.CSVControlListener;
import com.qualcomm.spv.fetcher.exceptions.FetcherException;
import com.qualcomm.spv.fetcher.util.PathGenerator;
import com.qualcomm.spv.fetcher.xudas.XudasControlListener;
import com.qualcomm.spv.quicstat.standin.QuicStatStandIn;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The data fetch windowing and the filtering of samples already seen, against the stand-in. */
public class CollectionEngineTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Records what a channel's data listener hears. */
	static class Heard implements ChannelDataListener {
		/**
		 * Counts onEntry calls; stopped records that onStop arrived.
		 */
		int entries;
		boolean stopped;
		public void onStart(ChannelEntry e, double t) {
		}
		public void onEntry(ChannelEntry e, double t, Map<String, Object> value) {
			entries++;
		}
		public void onStop(ChannelEntry e) {
			stopped = true;
		}
	}

	/**
	 * Builds one run per location, each holding a single cpu.usage channel configured from a map.
	 */
	private static RunInfoList runs(String... locations) {
		RunInfoList runs = new RunInfoList();
		runs.resize(locations.length);
		for (int i = 0; i < locations.length; i++) {
			runs.get(i).setLocation(locations[i]);
			Map<String, Object> channel = new HashMap<String, Object>();
			channel.put("id", "cpu.usage");
			channel.put("type", "double");
			channel.put("units", "%");
			ChannelEntry entry = new ChannelEntry();
			entry.setConfiguration(channel);
			runs.get(i).getEntryList().add(entry);
		}
		return runs;
	}

	@Test
	public void fetchesEachSampleOnceAndAskedDensity() throws Exception {
		// Port 0 lets the system choose a free port, read back through getPort.
		QuicStatStandIn server = QuicStatStandIn.start(0);
		try {
			RunInfoList runs = new RunInfoList();
			runs.resize(1);
			RunInfo run = runs.get(0);
			run.setLocation("127.0.0.1:" + server.getPort());
			// Pairs of channel id and function: one raw channel and one averaged with mean.
			String[][] channels = { { "cpu.usage", "raw" }, { "cpu.load", "mean" } };
			List<List<Double>> times = new ArrayList<List<Double>>();
			for (String[] c : channels) {
				ChannelEntry entry = new ChannelEntry();
				entry.setId(c[0]);
				entry.setFunction(c[1]);
				run.getEntryList().add(entry);
				List<Double> seen = new ArrayList<Double>();
				times.add(seen);
				// Each channel records the times it is handed in its own list.
				entry.addDataListener(this, new ChannelDataListener() {
					public void onStart(ChannelEntry e, double t) {
					}
					public void onEntry(ChannelEntry e, double t, Map<String, Object> value) {
						seen.add(t);
					}
					public void onStop(ChannelEntry e) {
					}
				});
			}
			ChannelControl control = new ChannelControl(runs, "test");
			control.setSamplingInterval(300);
			control.setTargetSize(10);
			control.start();
			Thread.sleep(2000);
			control.stop();

			for (List<Double> seen : times) {
				// about 10 samples a second for both the raw and the windowed (mean) channel
				assertTrue(seen.toString(), seen.size() >= 12);
				// Strictly rising times show that no sample was delivered twice across fetches.
				for (int i = 1; i < seen.size(); i++)
					assertTrue(seen.toString(), seen.get(i) > seen.get(i - 1));
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void aControlStartsAgainAfterAStopWithTheNewRunsStatistics() throws Exception {
		QuicStatStandIn server = QuicStatStandIn.start(0);
		try {
			RunInfoList runs = runs("127.0.0.1:" + server.getPort());
			ChannelEntry entry = runs.get(0).getEntryList().get(0);
			ChannelControl control = new ChannelControl(runs, "test");
			control.setSamplingInterval(300);
			// The second pass runs shorter, so a count carried over from the first pass would not
			// match what its listener heard.
			for (long wait : new long[] { 2000, 700 }) {
				Heard heard = new Heard();
				// heard serves as both reference and listener, so it can later be removed by
				// itself.
				entry.addDataListener(heard, heard);
				control.start();
				Thread.sleep(wait);
				control.stop();
				entry.removeDataListenerByReferenceId(heard);
				// getEntryCount must count only this pass, matching what this pass's listener
				// heard.
				assertEquals(heard.entries, entry.getEntryCount());
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void aFailedStartReleasesTheServersStartedBeforeIt() throws Exception {
		QuicStatStandIn server = QuicStatStandIn.start(0);
		int closedPort;
		// Opening and closing a socket on port 0 gives a local port where nothing listens.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		try {
			// The first run connects and the second cannot, so start fails after the first run has
			// begun.
			RunInfoList runs = runs("127.0.0.1:" + server.getPort(), "127.0.0.1:" + closedPort);
			ChannelEntry entry = runs.get(0).getEntryList().get(0);
			Heard heard = new Heard();
			entry.addDataListener(heard, heard);
			ChannelControl control = new ChannelControl(runs, "test");
			try {
				control.start();
				fail();
			} catch (FetcherException e) {
				// The first run's listener must have heard onStop and must still be registered.
				assertTrue(heard.stopped);
				assertEquals(heard, entry.getDataListeners().next());
			}
		} finally {
			server.stop();
		}
	}

	@Test
	public void aDataFileThatCannotBeMadeFailsTheStart() throws Exception {
		QuicStatStandIn server = QuicStatStandIn.start(0);
		try {
			RunInfoList runs = runs("127.0.0.1:" + server.getPort());
			RunInfo run = runs.get(0);
			CSVControlListener csv = new CSVControlListener();
			csv.setPath(tmp.newFolder("csv").getPath());
			XudasControlListener xudas = new XudasControlListener();
			String xudasPath = tmp.newFolder("xudas").getPath();
			xudas.setPath(xudasPath);
			// a folder stands where each data file goes
			new File(csv.getPath() + "/" + PathGenerator.getChannelEntryCSVPath(run, run.getEntryList().get(0))).mkdirs();
			new File(xudasPath + "/" + PathGenerator.getRunInfoDirectory(run) + "/waveforms/data_0.scl").mkdirs();
			// Each output is tried alone on a fresh control; start must throw a FetcherException
			// naming the data file.
			for (ChannelControlListener output : new ChannelControlListener[] { csv, xudas }) {
				ChannelControl control = new ChannelControl(runs, "test");
				control.addListener(output);
				try {
					control.start();
					control.stop();
					fail(output.toString());
				} catch (FetcherException e) {
					assertTrue(e.getMessage(), e.getMessage().contains("data_0.scl") || e.getMessage().contains(".csv"));
				}
			}
		} finally {
			server.stop();
		}
	}
}
