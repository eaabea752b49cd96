/*
 * Runs the fetcher's list, capture and correlate actions against two QuicStatStandIn servers and
 * checks what lands in each workspace. That covers the channel list, the per-server folders and
 * files of a capture, the run index, the correlated CSV and the waveform folder of the xudas
 * output, along with exit codes and error text. Each action runs in a separate JVM through
 * Fetcher, in a workspace of the test's own, while the servers run for the whole class. capture()
 * checks what every successful capture must produce and returns the run id.
 */
package com.qualcomm.spv.fetcher.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualcomm.spv.common.csv.CSVReader;
import com.qualcomm.spv.quicstat.standin.QuicStatStandIn;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The list, capture and correlate actions, run as the jar runs them, against stat server stand-ins. */
public class CaptureJobsTest {
	/**
	 * Shared for the class; each test makes its own named subfolder, so runs and indexes never mix
	 * between tests.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static QuicStatStandIn serverA;
	private static QuicStatStandIn serverB;

	@BeforeClass
	public static void startServers() throws IOException {
		serverA = QuicStatStandIn.start(0);
		serverB = QuicStatStandIn.start(0);
	}

	@AfterClass
	public static void stopServers() {
		serverA.stop();
		serverB.stop();
	}

	private static String server(QuicStatStandIn s) {
		return "-server=127.0.0.1:" + s.getPort();
	}

	/**
	 * The action word stays first and -workspace goes right after it, so run(ws, "list",
	 * "-server=h:p") runs list -workspace=ws -server=h:p. The JVM runs in the workspace's parent,
	 * so out.txt and err.txt land beside the workspace, not in it.
	 */
	private static Fetcher run(File ws, String... args) throws Exception {
		String[] all = new String[args.length + 1];
		all[0] = args[0];
		all[1] = "-workspace=" + ws;
		System.arraycopy(args, 1, all, 2, args.length - 1);
		return new Fetcher(ws.getParentFile(), all);
	}

	private static String capture(File ws, String... args) throws Exception {
		Fetcher f = run(ws, args);
		assertEquals(f.err, 0, f.exitCode);
		// The run id and sample count come from the RunID: and Samples: text on standard output;
		// at least one sample is required.
		Matcher m = Pattern.compile("RunID: +(\\S+)\\s+Samples: +(\\d+)").matcher(f.out);
		assertTrue(f.out, m.find());
		assertTrue(f.out, Long.parseLong(m.group(2)) > 0);
		File runDir = new File(ws, m.group(1));
		assertTrue(new File(runDir, "run.json").isFile());
		assertTrue(new File(runDir, "stats.csv").isFile());
		return m.group(1);
	}

	private static List<List<String>> readCsv(File file) throws IOException {
		List<List<String>> rows = new ArrayList<List<String>>();
		try (CSVReader reader = new CSVReader(new FileReader(file))) {
			// CSVReader signals the end of the file with EOFException, which ends the loop and
			// returns the rows read so far.
			while (true) {
				List<String> fields = new ArrayList<String>();
				reader.readFields(fields);
				rows.add(fields);
			}
		} catch (EOFException end) {
			return rows;
		}
	}

	@Test
	public void listWritesTheServersChannels() throws Exception {
		File ws = tmp.newFolder("list", "ws");
		assertEquals(0, run(ws, "list", server(serverA)).exitCode);
		List<List<String>> rows = readCsv(new File(ws, "channels.csv"));
		// channels.csv starts with a header row, and column 1 of the first data row is the server
		// as host:port.
		assertEquals("id", rows.get(0).get(0));
		assertTrue(rows.size() > 2);
		assertEquals("127.0.0.1:" + serverA.getPort(), rows.get(1).get(1));
	}

	@Test
	public void captureByIdAndNameThenCorrelate() throws Exception {
		File ws = tmp.newFolder("capture", "ws");
		// Channels are given by id, with cpu.load and its mean function in a separate argument.
		// Each channel gets a file named id.function.csv in the folder host.port.
		String first = capture(ws, "capture", server(serverA), "-collection-time=2", "-channels=cpu.usage,events", "cpu.load:mean");
		File srvDir = new File(ws, first + "/127.0.0.1." + serverA.getPort());
		assertEquals(3, srvDir.list().length);
		assertTrue(new File(srvDir, "cpu.load.mean.csv").isFile());
		// Two channels picked by display name give two files.
		String second = capture(ws, "capture", server(serverA), "-collection-time=1", "-channel-names=CPU usage,Processes");
		assertEquals(2, new File(ws, second + "/127.0.0.1." + serverA.getPort()).list().length);
		assertEquals(2, readCsv(new File(ws, "runIndex.csv")).size());

		// Without -run-id, correlate works on the latest run, the second.
		assertEquals(0, run(ws, "correlate").exitCode);
		assertTrue(new File(ws, second + "/correlated.csv").isFile());
		// Samples 3 ms apart get rows of their own at the default precision, 6 decimals.
		File usage = new File(srvDir, "cpu.usage.raw.csv");
		List<String> lines = Files.readAllLines(usage.toPath());
		// Data lines start after two header lines. Each time moves 3 ms later and is written with
		// six decimals in Locale.ROOT, so the separator stays a dot; 1.000000 becomes 1.003000.
		for (int i = 2; i < lines.size(); i++) {
			String[] xy = lines.get(i).split(",", 2);
			lines.set(i, String.format(Locale.ROOT, "%.6f,%s", Double.parseDouble(xy[0]) + 0.003, xy[1]));
		}
		Files.write(usage.toPath(), lines);
		assertEquals(0, run(ws, "correlate", "-run-id=" + first).exitCode);

		// Every sample time of every channel gives one row, in time order, and each channel has values.
		TreeSet<Double> times = new TreeSet<Double>();
		// Gathers the distinct sample times of all channel files, past their two header lines;
		// equal times in different files count once.
		for (File data : srvDir.listFiles()) {
			List<List<String>> rows = readCsv(data);
			for (List<String> row : rows.subList(2, rows.size()))
				times.add(Double.parseDouble(row.get(0)));
		}
		List<List<String>> correlated = readCsv(new File(ws, first + "/correlated.csv"));
		// The first cell ends with the current year, from the date the file was written.
		assertTrue(correlated.get(0).get(0), correlated.get(0).get(0).endsWith(new SimpleDateFormat("yyyy").format(new Date())));
		// Data rows begin after six header rows; the fourth row holds the column names and sets
		// the width of the fill count.
		List<List<String>> rows = correlated.subList(6, correlated.size());
		// One row per distinct time, none merged or dropped.
		assertEquals(times + "\n" + rows, times.size(), rows.size());
		double last = -1;
		int[] filled = new int[correlated.get(3).size()];
		for (List<String> row : rows) {
			double t = Double.parseDouble(row.get(0));
			assertTrue(t > last);
			last = t;
			for (int i = 1; i < row.size(); i++)
				filled[i] += row.get(i).isEmpty() ? 0 : 1;
		}
		// Every column after the time needs at least one value.
		for (int i = 1; i < filled.length; i++)
			assertTrue(correlated.get(3) + " column " + i, filled[i] > 0);

		Fetcher f = run(ws, "correlate", "-run-id=nope");
		assertEquals(1, f.exitCode);
		assertTrue(f.err, f.err.contains("Run [nope] not found"));
	}

	@Test
	public void groupsOnTwoServersAsXudas() throws Exception {
		File ws = tmp.newFolder("xudas", "ws");
		// Options after a -server apply to that server: A's options give it four channels and B's
		// give it three, the counts checked below.
		String id = capture(ws, "capture", "-collection-time=1", "-output=xudas",
				server(serverA), "-groups=*:CPU", "-channels=mem.available", "-channel-names=Processes", server(serverB), "-groups=Events,System:Memory");
		for (QuicStatStandIn s : new QuicStatStandIn[] { serverA, serverB }) {
			File waves = new File(ws, id + "/127.0.0.1." + s.getPort() + "/waveforms");
			int count = s == serverA ? 4 : 3;
			// One data_ file per channel.
			assertEquals(count, waves.list((d, n) -> n.startsWith("data_")).length);
			// Params.scl: version, "v4", the voltage flags, the names, then each channel's index
			// among the channels of its kind
			try (DataInputStream params = new DataInputStream(new FileInputStream(new File(waves, "Params.scl")))) {
				// Length-prefixed parts are skipped by first reading their int length, in
				// big-endian order as DataInputStream reads. The channel count must then equal the
				// channels captured, followed by the indexes 0 upward.
				params.skipBytes(6);
				params.skipBytes(params.readInt());
				for (int n = params.readInt(); n > 0; n--)
					params.skipBytes(params.readInt());
				assertEquals(count, params.readInt());
				for (int i = 0; i < count; i++)
					assertEquals(i, params.readInt());
			}
		}
	}

	@Test
	public void captureErrors() throws Exception {
		File ws = tmp.newFolder("errors", "ws");
		Fetcher f = run(ws, "capture", server(serverA));
		assertEquals(1, f.exitCode);
		assertTrue(f.err, f.err.contains("No channels are selected."));

		f = run(ws, "capture", server(serverA), "cpu.usage", "nope");
		assertEquals(1, f.exitCode);
		assertTrue(f.err, f.err.contains("Missing channels: nope"));

		int closedPort;
		// Bound to port 0 and closed at once, so nothing listens on the port and the capture
		// cannot fetch the channel list.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		f = run(ws, "capture", "-server=127.0.0.1:" + closedPort, "cpu.usage");
		assertEquals(1, f.exitCode);
		assertTrue(f.err, f.err.contains("Failed to get channel list"));
	}
}
