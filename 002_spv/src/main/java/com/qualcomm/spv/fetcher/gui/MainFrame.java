package com.qualcomm.spv.fetcher.gui;

import com.qualcomm.spv.fetcher.FetcherConfig;
import com.qualcomm.spv.fetcher.FetcherConstants;
import com.qualcomm.spv.fetcher.Messages;
import com.qualcomm.spv.fetcher.RunIndex;
import com.qualcomm.spv.fetcher.RunInfoList;
import com.qualcomm.spv.fetcher.gui.lib.WizardCard;
import com.qualcomm.spv.fetcher.gui.lib.WizardRootPanel;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JFrame;

/**
 * 
 * Top level class holding all JPanels and JPopups.
 * Stores global application data.
 * Handles communications between those panels and pop-ups.
 * Connects capture, process and correlate functions.
 * 
 * This class is a Singleton.
 */
public class MainFrame extends JFrame {
	/**
	 * Initial frame size in pixels; start() centers the window using these values.
	 */
	public static final int WINDOW_WIDTH = 500;
	public static final int WINDOW_HEIGHT = 350;
	
	private RunInfoList runInfoList = new RunInfoList();
	private ArrayList<ProcessDataFilter> processDataFilters = new ArrayList<ProcessDataFilter>();
	
	public ArrayList<ProcessDataFilter> getProcessDataFilters() {
		return processDataFilters;
	}

	/**
	 * Created lazily by Instance(). Construction alone does not build the cards or show the
	 * window; start() does.
	 */
	private static MainFrame self = null;
	
	private static final long serialVersionUID = 6760163941605898097L;
	
	private WizardRootPanel wizard = new WizardRootPanel();

	private HashMap<String, RunIndex> runIndexes = new HashMap<String, RunIndex>();
	
	/**
	 * Singleton. Creates a single instance of this class and returns
	 * it for all subsequent calls to Instance.
	 * This instance is a singleton.
	 * 
	 * @return instance of this class
	 */
	public static MainFrame Instance() {
		if (self == null) {
			self = new MainFrame();
		}
		
		return self;
	}
	
	/**
	 * Starts up this instance of the application.
	 */
	public void start() {
		// Must run before the cards are built below. ProcessDataConfigCard fills its combo box
		// from this list in its constructor and selects index 0, which throws on an empty list.
		processDataFilters.add(new ProcessDataFilter(Messages.LABEL_CORRELATE_FILTER, PANEL_CORRELATE_DATA_CONFIGURE));
		
		setTitle(FetcherConstants.APPTITLE);
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		setSize(WINDOW_WIDTH, WINDOW_HEIGHT);
		
		// Cards are built here rather than in the constructor because they call
		// MainFrame.Instance(). At this point that call returns this frame instead of creating
		// another one.
		wizard.addCard(PANEL_MAIN, new MainCard());
		wizard.addCard(PANEL_CAPTURE_CONFIGURE, new CaptureConfigCard());
		wizard.addCard(PANEL_CAPTURE_CONTROL, new CaptureControlCard());
		wizard.addCard(PANEL_PROCESS_DATA_CONFIGURE, new ProcessDataConfigCard());
		wizard.addCard(PANEL_CORRELATE_DATA_CONFIGURE, new CorrelateDataConfigCard());
		wizard.addCard(PANEL_CORRELATE_DATA_RUN, new CorrelateDataRunCard());
		
		setContentPane(wizard);
		wizard.startWizard(PANEL_MAIN);

		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		// Must follow setSize so getSize() is 500x350. For example, a 1920x1080 screen gives
		// location (710, 365).
		setLocation(dim.width/2-getSize().width/2, dim.height/2-getSize().height/2);
				
		// The path is resolved from the classpath root through the system class loader.
		URL url = ClassLoader.getSystemResource(FetcherConstants.LOGO_IMAGE);
		Toolkit kit = Toolkit.getDefaultToolkit();
		Image img = kit.createImage(url);	
		setIconImage(img);
		
		// Shown last, so the window appears already filled and centered.
		setVisible(true);
	}
	
	public void activateCard(String cardKey) {
		wizard.showCard(cardKey);
	}
	
	/**
	 * Return a reference to the wizard card associated with the
	 * given key.
	 * 
	 * @param cardKey Key to identify the wizard card
	 * @return reference to the wizard card
	 */
	public WizardCard getCard(String cardKey) {
		return wizard.getCard(cardKey);
	}
	
	/**
	 * Card keys must be unique. The same strings are passed to addCard, activateCard and
	 * ProcessDataFilter's configCardKey.
	 */
	public static final String PANEL_MAIN = "Main";
	public static final String PANEL_CAPTURE_CONFIGURE = "Capture Configure";
	public static final String PANEL_CAPTURE_CONTROL = "Capture Control";
	public static final String PANEL_PROCESS_DATA_CONFIGURE = "Process Data Configure";
	public static final String PANEL_CORRELATE_DATA_CONFIGURE = "Correlate Data Configure";
	public static final String PANEL_CORRELATE_DATA_RUN = "Correlate Data Run";

	public RunInfoList getRunInfoList() {
		return runInfoList;
	}

	/**
	 * Reference to run index for current workspace.
	 * Creates it if necessary.
	 * @return run index corresponding to current workspace
	 */
	public RunIndex getRunIndex() {
		// One RunIndex is cached per workspace string. For example, workspace "ws" uses
		// "ws/runIndex.csv". Two spellings of the same directory get separate entries.
		String workspace = FetcherConfig.getWorkspace();
		RunIndex ri = runIndexes.get(workspace);
		if (ri == null) {
			ri = new RunIndex(workspace+"/"+FetcherConstants.DEFAULT_RUN_INDEX_FILENAME);
			runIndexes.put(workspace, ri);
		}
		return ri;
	}
	
	public void setRunInfoList(RunInfoList runInfoList) {
		this.runInfoList = runInfoList;
	}	
}
