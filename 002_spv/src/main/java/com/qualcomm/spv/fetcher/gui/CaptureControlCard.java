/*
 * Drives one capture run on a single Swing card. The user picks channels in a channel selection
 * dialog, starts the capture, watches the live sample count, rate and elapsed time, then stops it
 * and the run is saved. onShow creates the dialog once and resets the card to NEEDS_CHANNELS;
 * applying a configuration moves it to READY_TO_GO when any RunInfo has entries. startCapture
 * builds an output directory, a CSV listener and a ChannelControl over MainFrame's shared
 * RunInfoList, and every query callback refreshes the counters. stopCapture stops the control,
 * saves the run info, adds a run index entry and writes stats, and setState alone decides which
 * controls are enabled or visible.
 */
package com.qualcomm.spv.fetcher.gui;

import com.qualcomm.spv.fetcher.FetcherConfig;
import com.qualcomm.spv.fetcher.FetcherConstants;
import com.qualcomm.spv.fetcher.Messages;
import com.qualcomm.spv.fetcher.RunIndex;
import com.qualcomm.spv.fetcher.RunIndexEntry;
import com.qualcomm.spv.fetcher.RunInfo;
import com.qualcomm.spv.fetcher.RunInfoList;
import com.qualcomm.spv.fetcher.capture.ChannelControl;
import com.qualcomm.spv.fetcher.capture.ChannelControlListener;
import com.qualcomm.spv.fetcher.capture.csv.CSVControlListener;
import com.qualcomm.spv.fetcher.capture.stats.SimpleCSVStatsWriter;
import com.qualcomm.spv.fetcher.exceptions.FetcherException;
import com.qualcomm.spv.fetcher.exceptions.UnknownServerAddressException;
import com.qualcomm.spv.fetcher.util.PathGenerator;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CaptureControlCard extends BaseCardWithNavigation
{
	private static final long serialVersionUID = 3617287860721942151L;
	private JTextField textLabel;
	private ChannelSelectionDialog channelSelector;
	private JTextField textFieldSampleCount;
	private JTextField textFieldSps;
	private JButton btnStart;
	private JButton btnStop;
	private JButton btnStats;
	private JButton btnSelectChannels;
	private JProgressBar progressBar;
	private JButton btnFinish;
	private JButton btnBack;
	private JPanel panelProgressData;
	private JPanel panelCaptureOptions;
	
	/**
	 * Recreated on each startCapture; stopCapture and handleQueryEvent use whichever instance the
	 * latest start built.
	 */
	private ChannelControl control;
	private CSVControlListener outputListener;
	
	private Logger logger = LoggerFactory.getLogger(CaptureControlCard.class);
	/**
	 * outputDir, runDirName, runLabel and runId are set together in startCapture and read again in
	 * stopCapture, so a stop always saves under the names of the latest start.
	 */
	private String outputDir;
	private String runDirName;
	private String runLabel;
	private String runId;
	private JLabel lblElapsedTime;
	private JTextField textFieldElapsedTime;
	
	/**
	 * One slot per RunInfo, in the same order as the run info list; startCapture fills it with
	 * zeros and handleQueryEvent overwrites one slot per event, so the shown total is the sum of
	 * each run's latest count.
	 */
	private ArrayList<Long> sampleCounts = new ArrayList<Long>();
	
	/**
	 * READY_TO_GO_AGAIN differs from READY_TO_GO in keeping the last progress figures visible and
	 * enabling the stats button after a stop.
	 */
	private enum STATE {
		NEEDS_CHANNELS, READY_TO_GO, CAPTURING, READY_TO_GO_AGAIN
	}

	/**
	 * Create the panel.
	 */
	public CaptureControlCard()
	{
		setupPanel();
	}

	/**
	 * Each control's enabled or visible flag is derived from the new state alone, so calling this
	 * again with the same state has no further effect. While CAPTURING only Stop is enabled, the
	 * options panel is hidden and Back and Finish are disabled, so the card cannot be left
	 * mid-capture.
	 */
	private void setState(STATE newState)
	{
		btnStart.setEnabled(
				newState == STATE.READY_TO_GO ||
				newState == STATE.READY_TO_GO_AGAIN);
		btnStop.setEnabled(newState == STATE.CAPTURING);
		
		panelProgressData.setVisible(
				newState == STATE.CAPTURING ||
				newState == STATE.READY_TO_GO_AGAIN);
		panelCaptureOptions.setVisible(newState != STATE.CAPTURING);

		progressBar.setVisible(newState == STATE.CAPTURING);
		textFieldElapsedTime.setVisible(newState == STATE.CAPTURING);
		lblElapsedTime.setVisible(newState == STATE.CAPTURING);
		
		btnFinish.setEnabled(newState != STATE.CAPTURING);
		btnBack.setEnabled(newState != STATE.CAPTURING);
		
		btnStats.setEnabled(newState == STATE.READY_TO_GO_AGAIN);
	}
	
	private void setupPanel()
	{
		final int PADDING = 12;
		SpringLayout springLayout = new SpringLayout();
		contentPanel.setLayout(springLayout);
		
		panelCaptureOptions = new JPanel();
		panelCaptureOptions.setBackground(getBackground());
		panelCaptureOptions.setForeground(getForeground());
		panelCaptureOptions.setBorder(Theme.BORDER_GROUPING);
		springLayout.putConstraint(SpringLayout.NORTH, panelCaptureOptions, 2*PADDING, SpringLayout.NORTH, contentPanel);
		springLayout.putConstraint(SpringLayout.WEST, panelCaptureOptions, 2*PADDING, SpringLayout.WEST, contentPanel);
		// The options panel has a fixed height: its bottom edge sits 94 pixels below the top of
		// the content panel, whatever its contents.
		springLayout.putConstraint(SpringLayout.SOUTH, panelCaptureOptions, 94, SpringLayout.NORTH, contentPanel);
		springLayout.putConstraint(SpringLayout.EAST, panelCaptureOptions, -2*PADDING, SpringLayout.EAST, contentPanel);
		contentPanel.add(panelCaptureOptions);
		SpringLayout sl_panelCaptureOptions = new SpringLayout();
		panelCaptureOptions.setLayout(sl_panelCaptureOptions);
		
		JLabel lblCaptureOptions = new JLabel(Messages.CAPTURE_OPTIONS);
		lblCaptureOptions.setForeground(Theme.COLOR_INACTIVE_TEXT);
		lblCaptureOptions.setFont(Theme.FONT_SMALL_LABEL);
		sl_panelCaptureOptions.putConstraint(SpringLayout.NORTH, lblCaptureOptions, PADDING / 2, SpringLayout.NORTH, panelCaptureOptions);
		sl_panelCaptureOptions.putConstraint(SpringLayout.WEST, lblCaptureOptions, PADDING / 2, SpringLayout.WEST, panelCaptureOptions);
		panelCaptureOptions.add(lblCaptureOptions);
		
		JLabel lblLabel = new JLabel(Messages.CUSTOM_LABEL);
		sl_panelCaptureOptions.putConstraint(SpringLayout.VERTICAL_CENTER, lblLabel, PADDING / 2, SpringLayout.VERTICAL_CENTER, panelCaptureOptions);
		sl_panelCaptureOptions.putConstraint(SpringLayout.WEST, lblLabel, 2*PADDING, SpringLayout.WEST, panelCaptureOptions);
		panelCaptureOptions.add(lblLabel);
		
		textLabel = new JTextField();
		sl_panelCaptureOptions.putConstraint(SpringLayout.VERTICAL_CENTER, textLabel, PADDING / 2, SpringLayout.VERTICAL_CENTER, panelCaptureOptions);
		sl_panelCaptureOptions.putConstraint(SpringLayout.WEST, textLabel, PADDING, SpringLayout.EAST, lblLabel);
		panelCaptureOptions.add(textLabel);
		textLabel.setText(Messages.NONE);
		textLabel.setColumns(10);
		
		btnSelectChannels = new JButton(Messages.CONFIGURE_CHANNELS);
		sl_panelCaptureOptions.putConstraint(SpringLayout.VERTICAL_CENTER, btnSelectChannels, PADDING / 2, SpringLayout.VERTICAL_CENTER, panelCaptureOptions);
		sl_panelCaptureOptions.putConstraint(SpringLayout.WEST, btnSelectChannels, 4*PADDING, SpringLayout.EAST, textLabel);
		panelCaptureOptions.add(btnSelectChannels);
		btnSelectChannels.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Relies on onShow having already created channelSelector; the dialog opens only
				// when the selector's card accepts the current run info list.
				if (channelSelector.getCard().start(MainFrame.Instance().getRunInfoList())) {
					channelSelector.setVisible(true);
				}
			}
		});
		
		progressBar = new JProgressBar();
		progressBar.setIndeterminate(true);
		progressBar.setVisible(false);
		// The progress bar sits over the options panel's area; the two never show together because
		// setState hides the options panel exactly while the bar is visible.
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, progressBar, -PADDING, SpringLayout.VERTICAL_CENTER, panelCaptureOptions);
		springLayout.putConstraint(SpringLayout.WEST, progressBar, PADDING, SpringLayout.WEST, panelCaptureOptions);
		springLayout.putConstraint(SpringLayout.EAST, progressBar, -PADDING, SpringLayout.EAST, panelCaptureOptions);
		contentPanel.add(progressBar);
		
		lblElapsedTime = new JLabel(Messages.ELAPSED_TIME);
		springLayout.putConstraint(SpringLayout.NORTH, lblElapsedTime, PADDING / 2, SpringLayout.SOUTH, progressBar);
		springLayout.putConstraint(SpringLayout.EAST, lblElapsedTime, -PADDING / 2, SpringLayout.HORIZONTAL_CENTER, progressBar);
		contentPanel.add(lblElapsedTime);
		
		textFieldElapsedTime = new JTextField();
		textFieldElapsedTime.setBackground(getBackground());
		textFieldElapsedTime.setForeground(getForeground());
		textFieldElapsedTime.setBorder(null);
		textFieldElapsedTime.setEditable(false);
		springLayout.putConstraint(SpringLayout.NORTH, textFieldElapsedTime, PADDING / 2, SpringLayout.SOUTH, progressBar);
		springLayout.putConstraint(SpringLayout.WEST, textFieldElapsedTime, PADDING / 2, SpringLayout.HORIZONTAL_CENTER, progressBar);
		springLayout.putConstraint(SpringLayout.EAST, textFieldElapsedTime, PADDING / 2, SpringLayout.EAST, progressBar);
		contentPanel.add(textFieldElapsedTime);
		
		btnStop = new JButton(Messages.STOP);
		// Stop is centred below the options panel, and Start and Stats are then placed to its left
		// and right by its vertical centre.
		springLayout.putConstraint(SpringLayout.NORTH, btnStop, 2*PADDING, SpringLayout.SOUTH, panelCaptureOptions);
		springLayout.putConstraint(SpringLayout.HORIZONTAL_CENTER, btnStop, 0, SpringLayout.HORIZONTAL_CENTER, contentPanel);
		contentPanel.add(btnStop);
		btnStop.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				stopCapture();
			}
		});
		
		btnStart = new JButton(Messages.START);
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, btnStart, 0, SpringLayout.VERTICAL_CENTER, btnStop);
		springLayout.putConstraint(SpringLayout.EAST, btnStart, -3*PADDING, SpringLayout.WEST, btnStop);
		contentPanel.add(btnStart);
		btnStart.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				startCapture();
			}
		});
		
		btnStats = new JButton(Messages.STATS);
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, btnStats, 0, SpringLayout.VERTICAL_CENTER, btnStop);
		springLayout.putConstraint(SpringLayout.WEST, btnStats, 3*PADDING, SpringLayout.EAST, btnStop);
		contentPanel.add(btnStats);
		btnStats.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				showStats();
			}
		});
		
		panelProgressData = new JPanel();
		panelProgressData.setBackground(getBackground());
		panelProgressData.setForeground(getForeground());
		// The progress data panel stretches from below the button row down to the bottom padding
		// of the content panel.
		springLayout.putConstraint(SpringLayout.NORTH, panelProgressData, 2*PADDING, SpringLayout.SOUTH, btnStart);
		springLayout.putConstraint(SpringLayout.WEST, panelProgressData, 0, SpringLayout.WEST, panelCaptureOptions);
		springLayout.putConstraint(SpringLayout.SOUTH, panelProgressData, -2*PADDING, SpringLayout.SOUTH, contentPanel);
		springLayout.putConstraint(SpringLayout.EAST, panelProgressData, 0, SpringLayout.EAST, panelCaptureOptions);
		contentPanel.add(panelProgressData);
		SpringLayout sl_panelProgressData = new SpringLayout();
		panelProgressData.setLayout(sl_panelProgressData);
		
		JLabel lblSampleCount = new JLabel(Messages.SAMPLE_COUNT);
		lblSampleCount.setHorizontalAlignment(SwingConstants.RIGHT);
		sl_panelProgressData.putConstraint(SpringLayout.VERTICAL_CENTER, lblSampleCount, 0, SpringLayout.VERTICAL_CENTER, panelProgressData);
		sl_panelProgressData.putConstraint(SpringLayout.WEST, lblSampleCount, 32, SpringLayout.WEST, panelProgressData);
		panelProgressData.add(lblSampleCount);
		
		textFieldSampleCount = new JTextField();
		textFieldSampleCount.setBackground(getBackground());
		textFieldSampleCount.setForeground(getForeground());
		
		textFieldSampleCount.setColumns(10);
		textFieldSampleCount.setEditable(false);
		textFieldSampleCount.setBorder(null);
		sl_panelProgressData.putConstraint(SpringLayout.VERTICAL_CENTER, textFieldSampleCount, 0, SpringLayout.VERTICAL_CENTER, lblSampleCount);
		sl_panelProgressData.putConstraint(SpringLayout.WEST, textFieldSampleCount, PADDING, SpringLayout.EAST, lblSampleCount);
		panelProgressData.add(textFieldSampleCount);
		
		JLabel lblSps = new JLabel(Messages.SPS);
		lblSps.setHorizontalAlignment(SwingConstants.RIGHT);
		sl_panelProgressData.putConstraint(SpringLayout.VERTICAL_CENTER, lblSps, 0, SpringLayout.VERTICAL_CENTER, lblSampleCount);
		sl_panelProgressData.putConstraint(SpringLayout.WEST, lblSps, 2*PADDING, SpringLayout.EAST, textFieldSampleCount);
		panelProgressData.add(lblSps);
		
		textFieldSps = new JTextField();
		textFieldSps.setBackground(getBackground());
		textFieldSps.setForeground(getForeground());
		textFieldSps.setColumns(10);
		textFieldSps.setEditable(false);
		textFieldSps.setBorder(null);
		sl_panelProgressData.putConstraint(SpringLayout.VERTICAL_CENTER, textFieldSps, 0, SpringLayout.VERTICAL_CENTER, lblSampleCount);
		sl_panelProgressData.putConstraint(SpringLayout.WEST, textFieldSps, PADDING, SpringLayout.EAST, lblSps);
		panelProgressData.add(textFieldSps);
		
		btnBack = new JButton("< " + Messages.BACK);
		navPanel.add(btnBack);
		btnBack.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				MainFrame.Instance().activateCard(MainFrame.PANEL_CAPTURE_CONFIGURE);
			}
		});
		
		btnFinish = new JButton(Messages.FINISH);
		navPanel.add(btnFinish);
		btnFinish.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				MainFrame.Instance().activateCard(MainFrame.PANEL_MAIN);
			}
		});
		
		
	}

	/**
	 * Runs when the selector's Apply is pressed. It refreshes the selector with the list, then
	 * becomes READY_TO_GO as soon as one RunInfo has at least one channel entry; if none have any,
	 * it falls back to NEEDS_CHANNELS.
	 */
	private void handleNewConfiguration()
	{
		RunInfoList runInfoList = MainFrame.Instance().getRunInfoList();
		channelSelector.getCard().updateRunInfo(runInfoList);
		
		for (int riIdx = 0; riIdx < runInfoList.size(); ++riIdx)
		{
			RunInfo ri = runInfoList.get(riIdx);
			if (ri.getEntryList().size() > 0) {
				setState(STATE.READY_TO_GO);
				return;
			}
		}
		setState(STATE.NEEDS_CHANNELS);
	}
	
	/**
	 * Called from ChannelControl's onQuery for one RunInfo. The loop stores that run's current
	 * count in its slot and sums all slots. The rate is total divided by the time since this run's
	 * local start; for example, 12,000 samples after 4 units gives 3,000. The time is then shown
	 * as hours, minutes and seconds.
	 */
	private void handleQueryEvent(RunInfo runInfo)
	{
		RunInfoList runInfoList = MainFrame.Instance().getRunInfoList();
		Locale locale = Locale.getDefault();
		long sampleCount = 0;
		for (int sIdx = 0; sIdx < sampleCounts.size(); ++sIdx)
		{
			// Matches by object identity, so the RunInfo passed to the event must be the same
			// instance held in the list; the loop bound is the slot count set at start.
			if (runInfo == runInfoList.get(sIdx)) {
				sampleCounts.set(sIdx, runInfo.getSampleCount());
			}
			sampleCount += sampleCounts.get(sIdx);
		}
		long sps = 0;
		double duration = control.getSuperTime().getTime() - runInfo.getLocalStartTime();
		// A zero or negative duration, as on the first query, leaves the rate at 0 and avoids
		// dividing by zero.
		if (duration > 0) {
			sps = (long)(sampleCount / duration);
		}
		
		textFieldSampleCount.setText(String.format(locale, "%,d", sampleCount)); //$NON-NLS-1$
		textFieldSps.setText(String.format(locale, "%,d", sps)); //$NON-NLS-1$

		// Seconds to hours, minutes, and seconds
		double hours = Math.floor(duration / 3600.0);
		// For example, 3725 seconds gives 1 hour, leaving 125; then 2 minutes and 5 seconds, shown
		// as 01:02:05.
		duration -= hours * 3600.0;
		double minutes = Math.floor(duration / 60.0);
		double seconds = Math.floor(duration - minutes * 60.0);
		 
		textFieldElapsedTime.setText(String.format("%02d:%02d:%02d", (int)hours, (int)minutes, (int)seconds)); //$NON-NLS-1$
	}
	
	/**
	 * The state moves to CAPTURING only after control.start() returns; any FetcherException shows
	 * a message and returns, leaving the current state, so Start stays usable for a retry.
	 */
	private void startCapture()
	{
		RunInfoList runInfoList = MainFrame.Instance().getRunInfoList();
		
		sampleCounts.clear();
		for (int sIdx = 0; sIdx < runInfoList.size(); ++sIdx)
		{
			sampleCounts.add(0L);
		}
		
		// The run id is a timestamp name from the current time; it names the directory and can
		// stand in for the label.
		runId = PathGenerator.generateTimestampName(new Date());
		runLabel = textLabel.getText().trim();
		// An empty label or the placeholder text, in any letter case, makes both the label and the
		// directory name just the run id.
		if (runLabel.length() == 0 || runLabel.equalsIgnoreCase(Messages.NONE))
		{
			runLabel = runId;
			runDirName = runId;
		}
		else
		{
			// Every character outside letters, digits and underscore becomes an underscore, so "my
			// run#1" gives the directory "<runId>-my_run_1".
			runDirName = runId + '-' + runLabel.replaceAll("(\\W)", "_"); //$NON-NLS-1$ //$NON-NLS-2$
			RunIndex ri = MainFrame.Instance().getRunIndex();
			ArrayList<RunIndexEntry> pastRuns = ri.getAllEntries();
			// Checks the label against every past run; the directory name is already fixed, so
			// only the stored label gets the run id appended, and the search stops at the first
			// match.
			for (int i = pastRuns.size() - 1; i >= 0; --i)
			{
				if (runLabel.equals(pastRuns.get(i).getLabel()))
				{
					// label is not unique - append run id
					runLabel += ' ' + runId;
					break;
				}
			}
		}
		
		outputDir = FetcherConfig.getWorkspace() + "/" + runDirName; //$NON-NLS-1$

		try {
			PathGenerator.mkdirs(outputDir);
			
			// Both listeners are registered before control.start(), so the CSV writer and the
			// progress updater see every event from the start.
			outputListener = new CSVControlListener();
			outputListener.setPath(outputDir);
			outputListener.setTimeStampPrecision(FetcherConfig.getTimestampPrecision());

			control = new ChannelControl(runInfoList, FetcherConfig.getServerSalt());
			control.addListener(outputListener);
			control.setSamplingInterval(FetcherConfig.getSamplingInterval());
			control.setServerMessageListener(ServerMessagesDialog.Instance());
			control.setTargetSize(FetcherConfig.getTargetSize());

			// Only onQuery does work here; start and stop events are left to the CSV listener.
			control.addListener(new ChannelControlListener() {

				@Override
				public void onStart(RunInfo runInfo) throws FetcherException
				{
				}

				@Override
				public void onStop(RunInfo runInfo) throws FetcherException
				{
				}

				@Override
				public void onQuery(RunInfo runInfo) throws FetcherException
				{
					handleQueryEvent(runInfo);
				}});
			
			control.start();
		}
		catch (UnknownServerAddressException e)
		{
			// UnknownServerAddressException is caught before the general FetcherException so it
			// gets its own fixed message; other failures show the exception's message. The output
			// directory may already exist at this point.
			logger.warn("Could not start capture.", e); //$NON-NLS-1$
			JOptionPane.showMessageDialog(MainFrame.Instance(), Messages.COULDNT_START_CAPTURE + " \n" + Messages.UNKNOWN_SERVER_ADDRESS); //$NON-NLS-1$
			return;
		}
		catch (FetcherException e)
		{
			logger.warn("Could not start capture.", e); //$NON-NLS-1$
			JOptionPane.showMessageDialog(MainFrame.Instance(), Messages.COULDNT_START_CAPTURE + " \n" + e.getMessage()); //$NON-NLS-1$
			return;
		}
		setState(STATE.CAPTURING);
	}
	
	/**
	 * A failed stop is only logged, so the run info, index entry and stats are still written. The
	 * finally block sets READY_TO_GO_AGAIN even when saving fails, because finally also runs after
	 * the return in each catch.
	 */
	private void stopCapture()
	{
		RunInfoList runInfoList = MainFrame.Instance().getRunInfoList();

		try {
			control.stop();
		} catch (FetcherException e1)
		{
			logger.warn("Failed to stop", e1); //$NON-NLS-1$
		}
		
		try {
			// Save the run infos
			runInfoList.saveFile(outputDir + "/" + FetcherConstants.DEFAULT_RUN_INFO_FILENAME); //$NON-NLS-1$
			
			// Add run to the run index
			RunIndex ri = MainFrame.Instance().getRunIndex();
			RunIndexEntry rie = new RunIndexEntry();
			rie.setId(runId);
			rie.setDirName(runDirName);
			rie.setLabel(runLabel);
			// The index entry takes its start time and sample count from the whole list, not from
			// a single RunInfo.
			rie.setRunTime(runInfoList.getLocalStartTime());
			rie.setSampleCount(runInfoList.getSampleCount());
			ri.addIndexEntry(rie);
			
			// Create stats
			SimpleCSVStatsWriter statsWriter = new SimpleCSVStatsWriter();
			// Stats are written last, after the run info file and index entry; a failure here
			// still leaves those two in place.
			statsWriter.setup(runInfoList, outputDir + '/' + FetcherConstants.DEFAULT_STATS_FILENAME);
			statsWriter.run();
		} catch (FetcherException e) {
			logger.warn("Failed to save run data", e); //$NON-NLS-1$
			return;
		} catch (IOException e) {
			logger.warn("Failed to save run data", e); //$NON-NLS-1$
			return;
		}
		finally
		{
			setState(STATE.READY_TO_GO_AGAIN);
		}
	}
	
	/**
	 * The table is rebuilt from the current run info list before the dialog opens. The dialog is
	 * modal, so setVisible(true) returns only after it is closed.
	 */
	private void showStats()
	{
		CaptureStatsDialog.Instance().getCard().start();
		CaptureStatsDialog.Instance().setVisible(true);
	}
	
	/**
	 * The selector is created and its Apply listener attached only on the first show, so the
	 * listener is never added twice. Every show resets the card to NEEDS_CHANNELS and offers the
	 * selector again.
	 */
	@Override
	public void onShow()
	{
		if (channelSelector == null)
		{
			channelSelector = new ChannelSelectionDialog();
			channelSelector.getCard().addApplyActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					handleNewConfiguration();					
				}
			});
		}
		setState(STATE.NEEDS_CHANNELS);

		if (channelSelector.getCard().start(MainFrame.Instance().getRunInfoList())) {
			channelSelector.setVisible(true);
		}
	}
	
}
