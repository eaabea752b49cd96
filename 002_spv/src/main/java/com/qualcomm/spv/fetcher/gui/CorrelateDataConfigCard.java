/*
 * Wizard card that collects a correlation run's settings: a capture, a timestamp precision and an
 * output file. onShow rebuilds the save path and capture list each time the card appears. Choosing
 * a capture moves the path into that capture's directory, and every edit to the path re-checks
 * whether Generate is enabled and whether the overwrite warning shows. Generate switches to the
 * run card and hands it the chosen RunIndexEntry, path and precision, while Back returns to the
 * process-data configure card. The combo box lists runs in reverse of RunIndex order, and only
 * getRunIndexEntry undoes that, so the two must change together.
 */
package com.qualcomm.spv.fetcher.gui;

import com.qualcomm.spv.fetcher.FetcherConfig;
import com.qualcomm.spv.fetcher.FetcherConstants;
import com.qualcomm.spv.fetcher.Messages;
import com.qualcomm.spv.fetcher.RunIndex;
import com.qualcomm.spv.fetcher.RunIndexEntry;
import com.qualcomm.spv.fetcher.gui.lib.DocumentChangeListener;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;

public class CorrelateDataConfigCard extends BaseCardWithNavigation {
    private JSpinner spinnerPrecision;
    private JButton btnNext;
    private JButton btnBack;
    private JLabel lblThisWillOverwrite;
    /**
     * Every change to this field, including setText, reaches handleSaveFileChanged through the
     * document listener.
     */
    private JTextField textSaveFile;
    /**
     * Holds run labels in reverse of RunIndex order; positions map back to entries only through
     * getRunIndexEntry.
     */
    private DefaultComboBoxModel modelComboBoxCapture;
    private JComboBox comboBoxCapture;

	private static final long serialVersionUID = -3395278453023787470L;


	@Override
	public void onShow() {
		super.onShow();
		
		//
		// This is called when the card is shown.  Make sure everything is set up correctly
		//
		File file = new File(FetcherConfig.getWorkspace() + "/" + FetcherConstants.DEFAULT_CORRELATED_FILENAME);
		
		// Setting the text fires handleSaveFileChanged, so Generate and the warning follow this
		// default; populateCaptureList below may replace it with a per-capture path.
		textSaveFile.setText(file.getAbsolutePath());
		
		File dir = new File(FetcherConfig.getWorkspace());
		fileChooser.setCurrentDirectory(dir);	
		
		// Must follow the default path: selecting the first capture reaches handleCaptureChanged,
		// which swaps in a path inside that capture's directory.
		populateCaptureList();
	}

	public CorrelateDataConfigCard() {
	    // fileChooser is declared at the end of the class, but field initializers run before the
	    // constructor body, so it exists here.
	    fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		setupPanel();
	}
	
	private void setupPanel() {
		SpringLayout springLayout = new SpringLayout();
		contentPanel.setLayout(springLayout);
		
		final int PADDING = 12;
		
		comboBoxCapture = new JComboBox();
		modelComboBoxCapture = new DefaultComboBoxModel();
		comboBoxCapture.setModel(modelComboBoxCapture);
		comboBoxCapture.setToolTipText(Messages.SELECT_FILTER);
		comboBoxCapture.setEditable(false);
		springLayout.putConstraint(SpringLayout.NORTH,  comboBoxCapture,  82, SpringLayout.NORTH,  contentPanel);
		springLayout.putConstraint(SpringLayout.WEST, comboBoxCapture, 112, SpringLayout.WEST, contentPanel);
		contentPanel.add(comboBoxCapture);
		
		// Fires on selection changes, including the ones made while populateCaptureList clears and
		// refills the model.
		comboBoxCapture.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                handleCaptureChanged();
            }
        });		
		
		JLabel lblCapture = new JLabel(Messages.CAPTURE_LABEL);
        springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, lblCapture, 0, SpringLayout.VERTICAL_CENTER, comboBoxCapture);
        // Right-aligns the label against the combo box; lblPrecision then aligns its east edge to
        // this label, forming a column of labels with their controls to the right.
        springLayout.putConstraint(SpringLayout.EAST, lblCapture, -PADDING, SpringLayout.WEST, comboBoxCapture);
		contentPanel.add(lblCapture);
		
		
		JLabel lblPrecision = new JLabel(Messages.TIME_PRECISION);
		springLayout.putConstraint(SpringLayout.NORTH, lblPrecision, PADDING, SpringLayout.SOUTH, comboBoxCapture);
		springLayout.putConstraint(SpringLayout.EAST, lblPrecision, 0, SpringLayout.EAST, lblCapture);
		contentPanel.add(lblPrecision);
		
		spinnerPrecision = new JSpinner();
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, spinnerPrecision, 0, SpringLayout.VERTICAL_CENTER, lblPrecision);
		springLayout.putConstraint(SpringLayout.WEST, spinnerPrecision, PADDING, SpringLayout.EAST, lblPrecision);
		// The configured precision must lie between 0 and MAX_PRECISION, or the SpinnerNumberModel
		// constructor throws IllegalArgumentException and the card cannot be built.
		spinnerPrecision.setModel(new SpinnerNumberModel(
		        FetcherConfig.getTimestampPrecision(),
		        0, FetcherConstants.MAX_PRECISION, 1 ));
		contentPanel.add(spinnerPrecision);
		
		JLabel lblSelectTheNumber = new JLabel(Messages.SELECT_TIME_STAMP_PRECISION);
		lblSelectTheNumber.setEnabled(false);
		springLayout.putConstraint(SpringLayout.NORTH, lblSelectTheNumber, 6, SpringLayout.SOUTH, spinnerPrecision);
		springLayout.putConstraint(SpringLayout.WEST, lblSelectTheNumber, 0, SpringLayout.WEST, spinnerPrecision);
		contentPanel.add(lblSelectTheNumber);
		
		JLabel lblALowerNumber = new JLabel(Messages.A_LOWER_TIMESTAMP_PRECISION_);
		lblALowerNumber.setEnabled(false);
		springLayout.putConstraint(SpringLayout.NORTH, lblALowerNumber, 0, SpringLayout.SOUTH, lblSelectTheNumber);
		springLayout.putConstraint(SpringLayout.WEST, lblALowerNumber, 0, SpringLayout.WEST, spinnerPrecision);
		contentPanel.add(lblALowerNumber);
		
		textSaveFile = new JTextField();
		springLayout.putConstraint(SpringLayout.NORTH, textSaveFile, PADDING, SpringLayout.SOUTH, lblALowerNumber);
		springLayout.putConstraint(SpringLayout.WEST, textSaveFile, 0, SpringLayout.WEST, lblALowerNumber);
		contentPanel.add(textSaveFile);
		textSaveFile.setToolTipText(Messages.ENTER_WORKSPACE);
		textSaveFile.setColumns(24);
		// Typing, pasting and setText all land in onChange, so the button state never lags the
		// text.
		textSaveFile.getDocument().addDocumentListener(new DocumentChangeListener() {
            @Override
            public void onChange(DocumentEvent e) {
                handleSaveFileChanged();
            }
		});
		
		JLabel lblSaveFile = new JLabel(Messages.OUTPUT_FILE);
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, lblSaveFile, 0, SpringLayout.VERTICAL_CENTER, textSaveFile);
		springLayout.putConstraint(SpringLayout.EAST, lblSaveFile, -PADDING, SpringLayout.WEST, textSaveFile);
		lblSaveFile.setToolTipText(Messages.ENTER_WORKSPACE);
		contentPanel.add(lblSaveFile);
		
		JButton btnBrowse = new JButton(Messages.BROWSE);
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, btnBrowse, 0, SpringLayout.VERTICAL_CENTER, textSaveFile);
		springLayout.putConstraint(SpringLayout.WEST, btnBrowse, PADDING, SpringLayout.EAST, textSaveFile);
		contentPanel.add(btnBrowse);
		btnBrowse.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens the chooser in the typed path's directory; a bare name with no parent
                // leaves the chooser where it was, which onShow sets to the workspace.
                File file = new File(textSaveFile.getText());
                String parent = file.getParent();
                if(parent != null) {
                    fileChooser.setCurrentDirectory(new File(parent));
                }
                // Only an approved choice replaces the text; cancelling keeps whatever was typed.
                int returnVal = fileChooser.showSaveDialog(getParent());
                if(returnVal == JFileChooser.APPROVE_OPTION) {
                    textSaveFile.setText(fileChooser.getSelectedFile().getAbsolutePath());
                    } 
            }
		});
		
		
		lblThisWillOverwrite = new JLabel(Messages.THIS_WILL_OVERWRITE);
		lblThisWillOverwrite.setForeground(Color.RED);
		lblThisWillOverwrite.setVisible(false);
		springLayout.putConstraint(SpringLayout.NORTH,  lblThisWillOverwrite,  6, SpringLayout.SOUTH,  textSaveFile);
		springLayout.putConstraint(SpringLayout.HORIZONTAL_CENTER,  lblThisWillOverwrite,  0, SpringLayout.HORIZONTAL_CENTER,  textSaveFile);
		contentPanel.add(lblThisWillOverwrite);
		
        JLabel lblTitle = new JLabel(Messages.TITLE_CORRELATED_CSV_FILTER);
        
        springLayout.putConstraint(SpringLayout.NORTH,  lblTitle,  24, SpringLayout.NORTH,  contentPanel);
        springLayout.putConstraint(SpringLayout.WEST, lblTitle,  24, SpringLayout.WEST, contentPanel);
        
        lblTitle.setFont(Theme.FONT_TITLE);
        contentPanel.add(lblTitle);
		
		JLabel lblThisFilterWill = new JLabel(Messages.DESC_CORRELATED_CSV_FILTER);
		springLayout.putConstraint(SpringLayout.NORTH, lblThisFilterWill, 6, SpringLayout.SOUTH, lblTitle);
		springLayout.putConstraint(SpringLayout.WEST, lblThisFilterWill, 24, SpringLayout.WEST, lblTitle);
		contentPanel.add(lblThisFilterWill);
		
		btnBack = new JButton("< " + Messages.BACK);
		navPanel.add(btnBack);
		btnBack.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MainFrame.Instance().activateCard(MainFrame.PANEL_PROCESS_DATA_CONFIGURE);               
            }
		});
		
		btnNext = new JButton(Messages.GENERATE);
		navPanel.add(btnNext);	
		btnNext.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                handleNextCard();
            }
		});
	}
	
    /**
     * Points the output path at DEFAULT_CORRELATED_FILENAME inside the selected run's directory
     * under the workspace. A null entry, as while the model is being emptied, leaves the path
     * untouched.
     */
    private void handleCaptureChanged() {
        RunIndexEntry rie = getRunIndexEntry();
		if(rie != null) {
		    File file = new File(FetcherConfig.getWorkspace() + "/" + rie.getDirName() + "/" + FetcherConstants.DEFAULT_CORRELATED_FILENAME);
		    textSaveFile.setText(file.getAbsolutePath());
		}
	}
    
    /**
     * Returns the RunIndexEntry behind the combo selection, or null when nothing is selected
     * (index -1) or the index is past the current run list.
     */
    private RunIndexEntry getRunIndexEntry() {
        RunIndex ri = MainFrame.Instance().getRunIndex();
		ArrayList<RunIndexEntry> runs = ri.getAllEntries();
		int index = comboBoxCapture.getSelectedIndex();

		if(index >= 0 && index < runs.size()) {
    	    //
    	    // The combo box lists the runs in reverse order,
    	    // so map the selected index back into the run list.
		    //
    	    int rindex = runs.size()-index-1;
    	    
    	    return runs.get(rindex);
		}
		return null;
    }
    
    /**
     * Enables Generate only for a non-blank path that is not an existing directory, and shows the
     * overwrite warning whenever the path exists.
     */
    private void handleSaveFileChanged() {
        String value = textSaveFile.getText().trim();
        
        btnNext.setEnabled(value.length() > 0);
        
        if(value.isEmpty()) {
            //
            // Nothing was entered.
            //
            btnNext.setEnabled(false);
            lblThisWillOverwrite.setVisible(false);
        } else {
            File file = new File(value);

            //
            // Cannot be an existing directory.
            //
            btnNext.setEnabled(!file.exists() || !file.isDirectory());

            //
            // If the file exists, inform the user.
            //
            lblThisWillOverwrite.setVisible(file.exists());
        }
        
    }
    
	/**
	 * Rebuilds the combo box from the run index. With no runs it disables Generate, tells the user
	 * and leaves the list empty, so getRunIndexEntry returns null and handleNextCard does nothing.
	 */
	private void populateCaptureList() {
		RunIndex ri = MainFrame.Instance().getRunIndex();
		ArrayList<RunIndexEntry> runs = ri.getAllEntries();

		// Clearing first keeps labels from an earlier showing from piling up.
		modelComboBoxCapture.removeAllElements();
		
		if(runs.isEmpty()) {
			btnNext.setEnabled(false);
			
			JOptionPane.showMessageDialog(MainFrame.Instance(), Messages.NO_CAPTURES_FOUND);
			return;
		}
		
		//
		// List the runs in reverse order
		//
		for(int i=runs.size()-1; i >= 0; --i) {
			modelComboBoxCapture.addElement(runs.get(i).getLabel());
		}
		
		//
		// Select the first entry
		//
		comboBoxCapture.setSelectedIndex(0);
	}

	/**
	 * Gathers the inputs and starts the run card; returns silently when no capture is selected or
	 * the path is blank.
	 */
	private void handleNextCard() {
	    RunIndexEntry rie = getRunIndexEntry();
	    String file = textSaveFile.getText().trim();
	    // The spinner model was built from ints, so its value is an Integer and the cast holds.
	    int precision = (Integer)spinnerPrecision.getValue();
	    
	    
		if(rie == null || file.length() == 0) {
			return;
		}
		
		//
		// Start the processing run.
		//
        MainFrame.Instance().activateCard(MainFrame.PANEL_CORRELATE_DATA_RUN);
	    
        // MainFrame must hold a CorrelateDataRunCard under this key, or the cast throws
        // ClassCastException; the card is activated before start so its progress display is
        // already on screen.
        CorrelateDataRunCard runCard = (CorrelateDataRunCard)MainFrame.Instance().getCard(MainFrame.PANEL_CORRELATE_DATA_RUN);
        
        runCard.start(rie, file, precision);
	}
	
	/**
	 * Shared across Browse clicks and onShow, so it keeps its last directory between uses.
	 */
	private JFileChooser fileChooser = new JFileChooser();
}
