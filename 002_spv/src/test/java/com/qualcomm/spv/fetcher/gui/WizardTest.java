/*
 * Clicks through the fetcher's Swing wizard on a real display. Each test brings up a card of the
 * MainFrame singleton, types into its fields and presses buttons found by their text. It then
 * checks which card is current, what a message box said, which dialogs opened and which files were
 * written to the workspace. The frame and the two QuicStatStandIn servers are started once for the
 * class, so field text, the chosen workspace and earlier runs carry over from one test to the
 * next. Component work runs on the event thread through edt, which waits, or through later, which
 * returns at once so that window or message can handle a modal dialog from the test thread.
 */
package com.qualcomm.spv.fetcher.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qualcomm.spv.fetcher.FetcherConfig;
import com.qualcomm.spv.fetcher.Messages;
import com.qualcomm.spv.fetcher.RunIndex;
import com.qualcomm.spv.fetcher.RunIndexEntry;
import com.qualcomm.spv.fetcher.RunInfoList;
import com.qualcomm.spv.fetcher.gui.lib.WizardRootPanel;
import com.qualcomm.spv.quicstat.standin.QuicStatStandIn;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The wizard's jobs, clicked through MainFrame and its cards against two stat server stand-ins.
 * Needs a display (xvfb-run); skipped when headless.
 */
public class WizardTest {
	/**
	 * One folder for the class, deleted after the last test; workspace() and the typed workspace
	 * path both take places inside it.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Both servers are started with port 0 and read back through getPort. Tests type that port
	 * into port fields and match it against the server nodes of the channel tree.
	 */
	private static QuicStatStandIn serverA;
	private static QuicStatStandIn serverB;

	@BeforeClass
	public static void startWizard() throws Exception {
		// An assumption, not an assertion: on a headless JVM it marks the whole class as skipped
		// before any server or frame is created.
		Assume.assumeFalse(GraphicsEnvironment.isHeadless());
		serverA = QuicStatStandIn.start(0);
		serverB = QuicStatStandIn.start(0);
		// Swing components are built and shown on the event thread; edt waits, so the frame is up
		// before the first test looks for its cards.
		edt(() -> MainFrame.Instance().start());
	}

	@AfterClass
	public static void stop() throws Exception {
		// JUnit still runs this method when the assumption above skipped the setup. serverA is
		// then null, and the check keeps stop and dispose away from servers and a frame that were
		// never made.
		if (serverA != null) {
			serverA.stop();
			serverB.stop();
			edt(() -> MainFrame.Instance().dispose());
		}
	}

	@Test
	public void mainCardOpensCaptureAndProcessCards() throws Exception {
		// The frame is shared, so the starting card is set here rather than taken from whatever
		// card an earlier test left current.
		show(MainFrame.PANEL_MAIN);
		click(MainFrame.PANEL_MAIN, Messages.CAPTURE_DATA);
		assertEquals(MainFrame.PANEL_CAPTURE_CONFIGURE, current());
		show(MainFrame.PANEL_MAIN);
		click(MainFrame.PANEL_MAIN, Messages.PROCESS_DATA);
		assertEquals(MainFrame.PANEL_PROCESS_DATA_CONFIGURE, current());
	}

	@Test
	public void captureConfigureChecksPortsAndSources() throws Exception {
		show(MainFrame.PANEL_CAPTURE_CONFIGURE);
		// Fields come in add order: indexes 0 to 7 are the source rows' host and port fields, host
		// first as capture() fills them, and index 8 is the workspace path.
		List<JTextField> fields = all(card(MainFrame.PANEL_CAPTURE_CONFIGURE), JTextField.class);
		edt(() -> {
			for (JTextField field : fields.subList(0, 8)) {
				field.setText("");
			}
			fields.get(8).setText(tmp.getRoot() + "/typed");
		});
		// Read right after typing: the field pushes its text into FetcherConfig as it changes. The
		// stored path is canonical, so the expected value is canonicalised too.
		assertEquals(new File(tmp.getRoot(), "typed").getCanonicalPath(), FetcherConfig.getWorkspace());

		// later, not edt: with every source row empty, Next opens a modal message box.
		// invokeAndWait would not return until that box closed, while message() has to close it
		// from this thread.
		later(() -> click(card(MainFrame.PANEL_CAPTURE_CONFIGURE), Messages.NEXT + " >"));
		assertEquals(Messages.NO_SOURCES_CONFIGURED, message());
		assertEquals(MainFrame.PANEL_CAPTURE_CONFIGURE, current());

		edt(() -> fields.get(0).setText("127.0.0.1"));
		// Typing a non-numeric port raises the message box straight from the text change, so this
		// too goes through later.
		later(() -> fields.get(1).setText("80x"));
		assertEquals(Messages.INVALID_PORT, message());

		click(MainFrame.PANEL_CAPTURE_CONFIGURE, Messages.CANCEL);
		assertEquals(MainFrame.PANEL_MAIN, current());
	}

	@Test
	public void channelDialogKeepsEachChannelsFunctions() throws Exception {
		show(MainFrame.PANEL_CAPTURE_CONFIGURE);
		List<JTextField> fields = all(card(MainFrame.PANEL_CAPTURE_CONFIGURE), JTextField.class);
		edt(() -> {
			fields.get(1).setText("" + serverA.getPort());
			fields.get(0).setText("127.0.0.1");
		});
		// Next opens the channel dialog as a modal window; window() waits until it shows.
		later(() -> click(card(MainFrame.PANEL_CAPTURE_CONFIGURE), Messages.NEXT + " >"));
		ChannelSelectionCard channels = window(ChannelSelectionDialog.class).getCard();
		// Tree 0 lists the servers' channels and tree 1 the channels moved with >>. JList 0 holds
		// the function of whichever channel is selected in tree 1.
		List<JTree> trees = all(channels, JTree.class);
		JList<?> functions = all(channels, JList.class).get(0);
		// This runs while the modal dialog is up: its own event loop keeps dispatching, so
		// invokeAndWait still gets its turn.
		edt(() -> {
			// Clear first, so tree 1 holds just the two channels moved next and the two-pair
			// select below finds exactly two.
			click(channels, Messages.CLEAR);
			select(trees.get(0), "CPU usage", serverA, "Load average", serverA);
			click(channels, ">>");
			select(trees.get(1), "CPU usage", serverA);
			// false leaves the list unscrolled. This gives CPU usage the mean function, while Load
			// average keeps raw.
			functions.setSelectedValue("mean", false);
			// looking at both (CPU usage with mean, Load average with raw) changes neither
			select(trees.get(1), "CPU usage", serverA, "Load average", serverA);
		});
		// Each channel selected alone must show its own function; if viewing both at once had
		// copied one function onto the other, one of these checks would fail.
		edt(() -> select(trees.get(1), "CPU usage", serverA));
		assertEquals(List.of("mean"), functions.getSelectedValuesList());
		edt(() -> select(trees.get(1), "Load average", serverA));
		assertEquals(List.of("raw"), functions.getSelectedValuesList());
		// Cancel closes the dialog without applying the channels; no new modal opens, so edt can
		// wait.
		edt(() -> click(channels, Messages.CANCEL));
	}

	@Test
	public void captureControlWritesTheRunAndItsStats() throws Exception {
		// A fresh workspace, so the run index read below holds this run only and get(0) is it.
		File ws = workspace();
		RunIndexEntry run = capture("label one");
		assertEquals("label one", run.getLabel());
		File dir = new File(ws, run.getDirName());
		// Server folders are named host.port. Across both folders there is one file per channel
		// picked in capture(): two from A and one from B.
		assertEquals(3, new File(dir, "127.0.0.1." + serverA.getPort()).list().length
				+ new File(dir, "127.0.0.1." + serverB.getPort()).list().length);
		assertTrue(new File(dir, "run.json").isFile());
		assertEquals(4, Files.readAllLines(new File(dir, "stats.csv").toPath()).size());
		assertEquals(run.getId(), new RunIndex(ws + "/runIndex.csv").getAllEntries().get(0).getId());

		// Stats opens a modal dialog, hence later.
		later(() -> click(card(MainFrame.PANEL_CAPTURE_CONTROL), Messages.STATS));
		CaptureStatsDialog stats = window(CaptureStatsDialog.class);
		JTable table = all(stats.getCard(), JTable.class).get(0);
		// One table row per captured channel. Column 0 is the channel name and column 6 its
		// function: mean for CPU usage as set in capture(), raw for the rest.
		assertEquals(3, table.getRowCount());
		for (int row = 0; row < 3; row++) {
			assertEquals(table.getValueAt(row, 0).equals("CPU usage") ? "mean" : "raw", table.getValueAt(row, 6));
		}
		edt(() -> click(stats.getCard(), Messages.OK));

		// what the servers reported (a replaced session) shows in the server messages dialog
		assertTrue(ServerMessagesDialog.Instance().isVisible());
		// The dialog's first text area holds the server messages; the text doubles as the
		// assertion message, so a failure shows it.
		String text = all(ServerMessagesDialog.Instance().getContentPane(), JTextArea.class).get(0).getText();
		assertTrue(text, text.contains("was replaced by a new one"));

		click(MainFrame.PANEL_CAPTURE_CONTROL, Messages.FINISH);
		assertEquals(MainFrame.PANEL_MAIN, current());
	}

	@Test
	public void processDataCorrelatesTheChosenCapture() throws Exception {
		// A fresh workspace with two runs, so the capture list below holds exactly these two,
		// newest first.
		File ws = workspace();
		RunIndexEntry first = capture("first");
		capture("second");

		show(MainFrame.PANEL_MAIN);
		click(MainFrame.PANEL_MAIN, Messages.PROCESS_DATA);
		Container process = card(MainFrame.PANEL_PROCESS_DATA_CONFIGURE);
		// The process card's first combo box starts on the correlate choice, so Next leads to the
		// correlate configuration.
		assertEquals(Messages.LABEL_CORRELATE_FILTER, all(process, JComboBox.class).get(0).getSelectedItem());
		click(MainFrame.PANEL_PROCESS_DATA_CONFIGURE, Messages.NEXT + " >");
		assertEquals(MainFrame.PANEL_CORRELATE_DATA_CONFIGURE, current());

		Container config = card(MainFrame.PANEL_CORRELATE_DATA_CONFIGURE);
		JComboBox<?> captures = all(config, JComboBox.class).get(0);
		assertEquals("second", captures.getItemAt(0));
		// The expected default output is correlated.csv inside the chosen run's folder.
		File output = new File(ws, first.getDirName() + "/correlated.csv");
		edt(() -> {
			captures.setSelectedItem("first");
			// The spinner sets the time precision; the value 3 is checked in the file header below
			// as Time Precision:,3,.
			all(config, JSpinner.class).get(0).setValue(3);
		});
		// Field 1 is the output path; choosing "first" points it into that run's folder.
		assertEquals(output.getAbsolutePath(), all(config, JTextField.class).get(1).getText());
		click(MainFrame.PANEL_CORRELATE_DATA_CONFIGURE, Messages.GENERATE);
		assertEquals(MainFrame.PANEL_CORRELATE_DATA_RUN, current());
		AbstractButton finished = button(card(MainFrame.PANEL_CORRELATE_DATA_RUN), "Finished");
		// Finished becomes enabled when the job ends. It is polled up to 100 times, 100 ms apart,
		// about ten seconds.
		for (int i = 0; i < 100 && !finished.isEnabled(); i++) {
			Thread.sleep(100);
		}
		assertTrue(all(card(MainFrame.PANEL_CORRELATE_DATA_RUN), JTextField.class).get(0).getText()
				.startsWith(Messages.COMPLETED));
		// The first line carries the settings and the third the column names, where CPU usage
		// appears with its function as CPU usage (mean).
		List<String> lines = Files.readAllLines(output.toPath());
		assertTrue(lines.get(0), lines.get(0).contains("Time Precision:,3,"));
		for (String name : new String[] { "CPU usage (mean)", "Collection events", "Available memory" }) {
			assertTrue(lines.get(2), lines.get(2).contains(name));
		}

		click(MainFrame.PANEL_CORRELATE_DATA_RUN, "Finished");
		// The output of "first" now exists from the run above, so choosing it again must show the
		// overwrite warning.
		show(MainFrame.PANEL_CORRELATE_DATA_CONFIGURE);
		edt(() -> captures.setSelectedItem("first"));
		assertTrue(label(config, Messages.THIS_WILL_OVERWRITE).isVisible());

		// an output whose last write fails (a full disk) fails the run
		edt(() -> all(config, JTextField.class).get(1).setText("/dev/full"));
		// The failed write opens a modal error box, hence later. message() closes it, and the run
		// card is left showing the failure.
		later(() -> click(card(MainFrame.PANEL_CORRELATE_DATA_CONFIGURE), Messages.GENERATE));
		assertTrue(message().startsWith(Messages.COULDNT_WRITE_FILE));
		assertTrue(all(card(MainFrame.PANEL_CORRELATE_DATA_RUN), JTextField.class).get(0).getText()
				.startsWith(Messages.FAILED));
	}

	/** Points the wizard at a new, empty workspace. */
	private static File workspace() throws Exception {
		// The path is read back from FetcherConfig rather than taken from the folder, because the
		// config stores it in canonical form.
		FetcherConfig.setWorkspace(tmp.newFolder().getPath());
		return new File(FetcherConfig.getWorkspace());
	}

	/**
	 * Captures from both servers as a user would: server rows, Next, the channel dialog (CPU usage
	 * with the mean function and Collection events from A, Available memory from B), a label,
	 * Start until samples come in, Stop. Returns the new run index entry.
	 */
	private static RunIndexEntry capture(String label) throws Exception {
		show(MainFrame.PANEL_CAPTURE_CONFIGURE);
		List<JTextField> fields = all(card(MainFrame.PANEL_CAPTURE_CONFIGURE), JTextField.class);
		// Source rows 0 and 1 get server A and rows 2 and 3 server B, host then port.
		edt(() -> {
			fields.get(0).setText("127.0.0.1");
			fields.get(1).setText("" + serverA.getPort());
			fields.get(2).setText("127.0.0.1");
			fields.get(3).setText("" + serverB.getPort());
		});
		later(() -> click(card(MainFrame.PANEL_CAPTURE_CONFIGURE), Messages.NEXT + " >"));
		// Next opens the modal channel dialog; the selection and Apply below run on its event
		// loop.
		ChannelSelectionDialog dialog = window(ChannelSelectionDialog.class);
		ChannelSelectionCard channels = dialog.getCard();
		edt(() -> {
			List<JTree> trees = all(channels, JTree.class);
			// Picks the three channels in the left tree and moves them, then gives CPU usage the
			// mean function; the other two stay raw.
			select(trees.get(0), "CPU usage", serverA, "Collection events", serverA, "Available memory", serverB);
			click(channels, ">>");
			select(trees.get(1), "CPU usage", serverA);
			all(channels, JList.class).get(0).setSelectedValue("mean", false);
		});
		// Apply takes the chosen channels; the run label then goes into the first text field of
		// the control card.
		edt(() -> click(channels, Messages.APPLY));
		edt(() -> all(card(MainFrame.PANEL_CAPTURE_CONTROL), JTextField.class).get(0).setText(label));
		click(MainFrame.PANEL_CAPTURE_CONTROL, Messages.START);
		RunInfoList runInfoList = MainFrame.Instance().getRunInfoList();
		// Waits for at least ten samples, checking every 100 ms for about ten seconds. On time-out
		// the loop just ends, and the callers' checks judge what was captured.
		for (int i = 0; i < 100 && runInfoList.getSampleCount() < 10; i++) {
			Thread.sleep(100);
		}
		click(MainFrame.PANEL_CAPTURE_CONTROL, Messages.STOP);
		// The run just stopped is taken to be the last entry of the run index.
		ArrayList<RunIndexEntry> runs = MainFrame.Instance().getRunIndex().getAllEntries();
		return runs.get(runs.size() - 1);
	}

	/** Selects the tree's channels named in (name, server) pairs. */
	private static void select(JTree tree, Object... pairs) {
		List<TreePath> paths = new ArrayList<TreePath>();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		// Every node is visited depth first. A node is taken when it is a leaf, its text equals a
		// pair's name, and its server node, the second element of its path, ends with ":" and that
		// server's port, for example ":40123" when getPort() returns 40123.
		for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
			for (int i = 0; i < pairs.length; i += 2) {
				if (node.isLeaf() && node.toString().equals(pairs[i])
						&& node.getPath()[1].toString().endsWith(":" + ((QuicStatStandIn) pairs[i + 1]).getPort())) {
					paths.add(new TreePath(node.getPath()));
				}
			}
		}
		// Each pair must match exactly one leaf: a missing channel or a duplicate match changes
		// the count and fails here.
		assertEquals(pairs.length / 2, paths.size());
		tree.setSelectionPaths(paths.toArray(new TreePath[0]));
	}

	/**
	 * Like Runnable but may throw checked exceptions, so test steps can call helpers that declare
	 * them.
	 */
	private interface Action {
		void run() throws Exception;
	}

	/** Runs on the event thread and waits; only for actions that open no modal dialog. */
	private static void edt(Action action) throws Exception {
		// Must be called off the event thread. invokeAndWait returns anything thrown, an
		// AssertionError included, as an InvocationTargetException, so a failing step fails the
		// test.
		SwingUtilities.invokeAndWait(() -> {
			try {
				action.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	/** Runs on the event thread without waiting, for actions that open a modal dialog. */
	private static void later(Action action) {
		// Nothing waits here, so an exception goes to the event thread's handler, not to the test.
		// The test learns the outcome from the dialog or card state it checks next.
		SwingUtilities.invokeLater(() -> {
			try {
				action.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
	}

	private static void show(String cardKey) throws Exception {
		edt(() -> MainFrame.Instance().activateCard(cardKey));
	}

	private static String current() throws Exception {
		// A one-element array serves as a holder because the lambda cannot assign a local; edt
		// waits, so the value is set before it is returned.
		String[] key = new String[1];
		edt(() -> key[0] = ((WizardRootPanel) MainFrame.Instance().getContentPane()).getCurrentCardKey());
		return key[0];
	}

	private static Container card(String cardKey) {
		return MainFrame.Instance().getCard(cardKey).getPanel();
	}

	private static void click(String cardKey, String text) throws Exception {
		edt(() -> click(card(cardKey), text));
	}

	private static void click(Container container, String text) {
		// doClick fires the button's listeners at once on the calling thread, which is why callers
		// reach it through edt or later.
		button(container, text).doClick();
	}

	private static AbstractButton button(Container container, String text) {
		// Takes the first button, in add order, whose text equals the given text exactly; that is
		// why Next is looked up as Messages.NEXT plus " >".
		for (AbstractButton button : all(container, AbstractButton.class)) {
			if (text.equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("no button " + text);
	}

	private static JLabel label(Container container, String text) {
		for (JLabel label : all(container, JLabel.class)) {
			if (text.equals(label.getText())) {
				return label;
			}
		}
		throw new AssertionError("no label " + text);
	}

	/** The components of a type inside a container, in the order they were added. */
	private static <T> List<T> all(Component component, Class<T> type) {
		// Collects depth first, parent before children, and includes the starting component itself
		// when it is of the type.
		List<T> found = new ArrayList<T>();
		if (type.isInstance(component)) {
			found.add(type.cast(component));
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				found.addAll(all(child, type));
			}
		}
		return found;
	}

	/** Waits for a showing window of the type. */
	private static <T extends Window> T window(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				// Returns the first showing window of the type; hidden windows of the same class
				// are passed over.
				if (type.isInstance(window) && window.isShowing()) {
					return type.cast(window);
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Waits for a message box, closes it and returns its message. */
	private static String message() throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				// Takes the first showing window that holds a JOptionPane, whatever its title.
				List<JOptionPane> panes = window.isShowing() ? all(window, JOptionPane.class) : Collections.emptyList();
				if (!panes.isEmpty()) {
					// Setting the value on the event thread answers the box as an OK press and
					// closes its dialog. That lets the later() action that opened it finish; the
					// message is read afterwards.
					edt(() -> panes.get(0).setValue(JOptionPane.OK_OPTION));
					return panes.get(0).getMessage().toString();
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no message box");
	}
}
