/*
 * Runs a CorrelationFilter for one capture on its own thread and reports its progress. start loads
 * the capture's run info file, sets up the filter, attaches an EventListener and starts the
 * thread; the listener's callbacks then drive the progress bar, status text and buttons through
 * setState. The filter field is shared by start, the Cancel button and the listener, and the
 * completion, failure and matching cancel callbacks set it back to null. On completion the output
 * path is shown; on failure or cancel the status turns red and a message dialog appears.
 */
package com.qualcomm.spv.fetcher.gui;

import com.qualcomm.spv.fetcher.FetcherConfig;
import com.qualcomm.spv.fetcher.FetcherConstants;
import com.qualcomm.spv.fetcher.Messages;
import com.qualcomm.spv.fetcher.RunIndexEntry;
import com.qualcomm.spv.fetcher.RunInfoList;
import com.qualcomm.spv.fetcher.gui.lib.AutoSelectAllTextField;
import com.qualcomm.spv.fetcher.pqm.CorrelationFilter;
import com.qualcomm.spv.fetcher.pqm.DataFilterListener;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CorrelateDataRunCard extends BaseCardWithNavigation {
    /**
     * FAILED and COMPLETE enable Finished; RUNNING disables it.
     */
    private static enum STATE { FAILED, RUNNING, COMPLETE } 
    
    /**
     * Used with %,d so sample counts get the default locale's digit grouping, e.g. 1234567 printed
     * as 1,234,567 under an English locale.
     */
    private Locale locale = Locale.getDefault();
	/**
	 * The current run's filter, or null when none is running; Cancel stops it and onCancel
	 * compares against it to ignore stale cancels.
	 */
	private CorrelationFilter filter = null;
	private JButton btnCancel;
	private JProgressBar progressBar;
	private JButton btnNext;


	private static final long serialVersionUID = -3395278453023787470L;


	@Override
	public void onShow() {
		super.onShow();
	}


    public CorrelateDataRunCard() {
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		setupPanel();
	}
	
	private void setupPanel() {
		SpringLayout springLayout = new SpringLayout();
		contentPanel.setLayout(springLayout);
		
		final int PADDING = 12;
		
		JLabel lblTitle = new JLabel(Messages.CORRELATING);
        
        springLayout.putConstraint(SpringLayout.NORTH,  lblTitle,  24, SpringLayout.NORTH,  contentPanel);
        springLayout.putConstraint(SpringLayout.WEST, lblTitle,  24, SpringLayout.WEST, contentPanel);
        
        lblTitle.setFont(Theme.FONT_TITLE);
        contentPanel.add(lblTitle);

		
		progressBar = new JProgressBar();
		progressBar.setMinimum(0);
		progressBar.setMaximum(100);
		springLayout.putConstraint(SpringLayout.SOUTH,  progressBar,  112, SpringLayout.NORTH,  contentPanel);
		springLayout.putConstraint(SpringLayout.WEST, progressBar,  48, SpringLayout.WEST, contentPanel);
		springLayout.putConstraint(SpringLayout.EAST,  progressBar,  -48, SpringLayout.EAST,  contentPanel);
		contentPanel.add(progressBar);

		
		textField = new JTextField();
		// Borderless, read-only and coloured like the panel, the field reads as a status label
		// whose text can still be selected.
		textField.setBackground(getBackground());
		textField.setForeground(getForeground());
		textField.setHorizontalAlignment(SwingConstants.CENTER);
		
		springLayout.putConstraint(SpringLayout.NORTH,  textField,  PADDING, SpringLayout.SOUTH,  progressBar);
		springLayout.putConstraint(SpringLayout.WEST, textField,  0, SpringLayout.WEST,  progressBar);
		springLayout.putConstraint(SpringLayout.EAST,  textField,  0, SpringLayout.EAST,  progressBar);
		
		textField.setBorder(null);
		textField.setEditable(false);
		contentPanel.add(textField);
		
		// Shows the output path after a completed run; start hides it and only setState COMPLETE
		// reveals it.
		textSaveFile = new AutoSelectAllTextField();
		springLayout.putConstraint(SpringLayout.NORTH, textSaveFile, PADDING, SpringLayout.SOUTH, textField);
		springLayout.putConstraint(SpringLayout.HORIZONTAL_CENTER, textSaveFile, 0, SpringLayout.HORIZONTAL_CENTER, textField);

		contentPanel.add(textSaveFile);
		textSaveFile.setColumns(32);

        				
		btnCancel = new JButton(Messages.CANCEL);
		btnCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
				// The card leaves at once without waiting for the filter to wind down.
				if(filter != null) {
				    filter.cancel();
				}
				
				MainFrame.Instance().activateCard(MainFrame.PANEL_MAIN);
            }
		});
		navPanel.add(btnCancel);
		
		btnNext = new JButton("Finished");
		navPanel.add(btnNext);	
		btnNext.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MainFrame.Instance().activateCard(MainFrame.PANEL_MAIN);
            }
		});		
	}
	
	/**
	 * Expects a non-null entry. If the run info file in the run's directory fails to load, a
	 * warning is logged, the user is told, and the card enters FAILED without creating a filter.
	 */
	public void start(RunIndexEntry rie, String file, int precision) {
        
        textSaveFile.setVisible(false);
        textSaveFile.setText(file);

		File runDir = new File(FetcherConfig.getWorkspace() + "/" + rie.getDirName());
		File runFile = new File(runDir.getAbsolutePath() + "/" + FetcherConstants.DEFAULT_RUN_INFO_FILENAME);
		RunInfoList runInfoList = new RunInfoList();

		try {
			runInfoList.loadFile(runFile.getAbsolutePath());
		} catch(Exception e) {
			logger.warn("Could not load run info from " + runFile.getAbsolutePath(), e);

			JOptionPane.showMessageDialog(
					MainFrame.Instance(), Messages.COULDNT_LOAD_RUNINFO);
			
            setState(STATE.FAILED);
			return;
		}

		//
		// Done loading the run info file.
		//
		filter = new CorrelationFilter();
        // The filter is assigned before the EventListener is built because the listener captures
        // filter at construction to recognise its own run.
        filter.setup(runDir.getAbsolutePath(), runInfoList, file, precision);
        
		filter.setDataFilterListener(new EventListener());

		// The filter runs on a new thread so start returns at once; setState RUNNING then shows
		// the bar and disables Finished.
		Thread thread = new Thread(filter);
		thread.start();
        		
		setState(STATE.RUNNING);
	}
	
	private void setState(STATE newState) {
	    if(newState == STATE.COMPLETE) {
	        progressBar.setVisible(false);
	        textSaveFile.setVisible(true);
	        btnNext.setEnabled(true);
	    } else if(newState == STATE.FAILED) {
            progressBar.setVisible(false);
            btnNext.setEnabled(true);
	    } else if(newState == STATE.RUNNING) {
	        progressBar.setVisible(true);
	        btnNext.setEnabled(false);
	    }
	}
	
	/**
	 * Receives the filter's progress and result callbacks and mirrors them into the progress bar,
	 * status text and card state.
	 */
	private class EventListener implements DataFilterListener {
        // The filter this listener was made for; start sets filter just before.
        private CorrelationFilter own = filter;

        @Override
        public void onStartFilter() {
            textField.setText(Messages.STARTING + "...");
            textField.setForeground(getForeground());            
        }

        @Override
        public void onComplete(long totalEntries) {
            progressBar.setValue(100);
            
            textField.setText(Messages.COMPLETED + "! " + String.format(locale, "%,d", totalEntries) + " " + Messages.SAMPLES_PROCESSED + ".");
            // With filter cleared, a later Cancel press has nothing to stop.
            filter = null;
            
            setState(STATE.COMPLETE);
        }

        @Override
        public void onStatusUpdate(long entriesProcessed, long totalEntries) {
            if(totalEntries > 0) {
                // Converts the count to a whole percentage, e.g. 250 of 1000 gives 25; a zero
                // total leaves the bar as it was instead of dividing by zero.
                progressBar.setValue((int)Math.round(((double)entriesProcessed/(double)totalEntries)*100.0));
            }
            textField.setText(Messages.COMPLETED + "! " + String.format(locale, "%,d", entriesProcessed) + " " + Messages.SAMPLES_PROCESSED + ".");
        }

        @Override
        public void onFailure(long entriesProcessed, String reason) {
            textField.setText(Messages.FAILED + "! " + String.format(locale, "%,d", entriesProcessed) + " " + Messages.SAMPLES_PROCESSED + ".");
            textField.setForeground(Color.RED);
            logger.warn("Filter did not complete successfully. " + reason);
            
            JOptionPane.showMessageDialog(MainFrame.Instance(), reason);
            
            
            setState(STATE.FAILED);         
            filter = null;
        }

        @Override
        public void onCancel(long entriesProcessed) {
            // A cancel that arrives after a new run has started leaves the new run alone.
            if(filter != own) {
                return;
            }
            textField.setText(Messages.FAILED + "! " + String.format(locale, "%,d", entriesProcessed) + " " + Messages.SAMPLES_PROCESSED + ".");
            textField.setForeground(Color.RED);
            logger.warn("Filter was canceled.");
            JOptionPane.showMessageDialog(MainFrame.Instance(), Messages.CANCEL_WAS_SUCCESSFUL);
            
            
            setState(STATE.FAILED);         
            filter = null;
        }
	    
	}
	private JFileChooser fileChooser = new JFileChooser();
	private Logger logger = LoggerFactory.getLogger(CorrelateDataRunCard.class);
    private JTextField textField;
    private JTextField textSaveFile;


}
