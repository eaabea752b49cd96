/*
 * Lets the user pick a processing filter and a workspace directory, then moves the wizard to that
 * filter's configuration card. setupPanel builds the layout and fills the filter combo last, from
 * the filter list held by MainFrame. The workspace field writes each nonblank edit into
 * FetcherConfig, so typing, Browse and onShow all feed the same global setting. Next checks that
 * the workspace is an existing directory before switching cards, and Cancel returns to the main
 * card.
 */
package com.qualcomm.spv.fetcher.gui;

import com.qualcomm.spv.fetcher.FetcherConfig;
import com.qualcomm.spv.fetcher.Messages;
import com.qualcomm.spv.fetcher.gui.lib.DocumentChangeListener;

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
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;

/**
 * Prompts the user for data processing parameters and activates
 * the configuration card of the selected filter.
 * 
 * @see com.qualcomm.spv.fetcher.gui.MainFrame
 * @see com.qualcomm.spv.fetcher.gui.ProcessDataFilter
 *
 */
public class ProcessDataConfigCard extends BaseCardWithNavigation {
	
	private DefaultComboBoxModel modelComboBoxFilter;
	private JComboBox comboBoxFilter;
	
	/**
	 * populate the filter list with available filters.
	 */
	private void populateFilterList() {
		// The list must not be empty, because setSelectedIndex(0) on an empty model throws
		// IllegalArgumentException. MainFrame.start adds its correlate filter before it constructs
		// the cards, so one label is present when this runs.
		ArrayList<ProcessDataFilter> list = MainFrame.Instance().getProcessDataFilters();
		for (int i=0; i<list.size(); i++) {
			modelComboBoxFilter.addElement(list.get(i).getLabel());
		}
		comboBoxFilter.setSelectedIndex(0);
	}

	/* (non-Javadoc)
	 * @see com.qualcomm.spv.fetcher.gui.BaseCard#onShow()
	 */
	@Override
	public void onShow() {
		super.onShow();
		// Each time the card is shown, the field is refreshed from the global workspace as an
		// absolute path, so changes made elsewhere appear here.
		File dir = new File(FetcherConfig.getWorkspace());
		textWorkspace.setText(dir.getAbsolutePath());
	}

	/**
	 * Handles user selection of "Next" button to activate filter
	 * and configure input/output parameters specific to that filter.
	 */
	private void handleNextCard() {
		// The selection is matched by its label text. For example, choosing the correlate filter's
		// label yields PANEL_CORRELATE_DATA_CONFIGURE. If no label matches, cardKey keeps this
		// card's own key and the wizard stays here.
		String cardLabel = (String)comboBoxFilter.getSelectedItem();
		// by default, stay on the process data configuration
		String cardKey = MainFrame.PANEL_PROCESS_DATA_CONFIGURE;
		// look for the matching filter so we can see what panel to
		// configure
		ArrayList<ProcessDataFilter> list = MainFrame.Instance().getProcessDataFilters();
		for (int i=0; i<list.size(); i++) {
			if (cardLabel.equals(list.get(i).getLabel())) {
				cardKey = list.get(i).getConfigCardKey();
				break;
			}
		}
		
		// The workspace is checked at click time rather than while typing, because the field saves
		// every nonblank value. A missing path, or a path to a plain file, shows a dialog with the
		// absolute path and leaves the wizard on this card.
		File dir = new File(FetcherConfig.getWorkspace());
		if (dir.exists() && dir.isDirectory()) {
			MainFrame.Instance().activateCard(cardKey);
		} else {
			JOptionPane.showMessageDialog(MainFrame.Instance(), Messages.WORKSPACE_DOES_NOT_EXIST+" \n"+dir.getAbsolutePath());
		}
	}

	public ProcessDataConfigCard() {
		// directoryChooser is declared at the bottom of the class, but its initializer runs before
		// this constructor body, so it already exists here.
		directoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		
		setupPanel();
	}
	
	private static final long serialVersionUID = -3395278453023787470L;

	private JTextField textWorkspace;
	private void setupPanel() {
		SpringLayout springLayout = new SpringLayout();
		contentPanel.setLayout(springLayout);
		
		int PADDING = 12;
		
		comboBoxFilter = new JComboBox();
		modelComboBoxFilter = new DefaultComboBoxModel();
		comboBoxFilter.setModel(modelComboBoxFilter);
		comboBoxFilter.setToolTipText(Messages.SELECT_FILTER);
		comboBoxFilter.setEditable(false);
		
		// The combo is anchored at fixed offsets from the panel's top-left corner. The workspace
		// field is placed relative to the combo, and the labels and Browse button relative to
		// their fields, so moving the combo moves the whole group.
		springLayout.putConstraint(SpringLayout.NORTH, comboBoxFilter, 82, SpringLayout.NORTH, contentPanel);
		springLayout.putConstraint(SpringLayout.WEST, comboBoxFilter, 112, SpringLayout.WEST, contentPanel);
		
		contentPanel.add(comboBoxFilter);
		
		JLabel lblFilter = new JLabel(Messages.LABEL_FILTER);
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, lblFilter, 0, SpringLayout.VERTICAL_CENTER, comboBoxFilter);
		springLayout.putConstraint(SpringLayout.EAST, lblFilter, -PADDING, SpringLayout.WEST, comboBoxFilter);
		lblFilter.setToolTipText(Messages.SELECT_FILTER);
		contentPanel.add(lblFilter);
		
		textWorkspace = new JTextField();
		springLayout.putConstraint(SpringLayout.NORTH, textWorkspace, PADDING, SpringLayout.SOUTH, comboBoxFilter);
		springLayout.putConstraint(SpringLayout.WEST, textWorkspace, 0, SpringLayout.WEST, comboBoxFilter);
		contentPanel.add(textWorkspace);
		textWorkspace.setToolTipText(Messages.ENTER_WORKSPACE);
		textWorkspace.setColumns(24);
		
		textWorkspace.getDocument().addDocumentListener(new DocumentChangeListener() {

			@Override
			public void onChange(DocumentEvent e) {
				// Blank or whitespace-only text is ignored, so clearing the field keeps the
				// previous workspace instead of storing an empty path.
				String value = textWorkspace.getText().trim();
				if (value.length() > 0) {
					FetcherConfig.setWorkspace(value);
				}
			}
			
		});
		
		JLabel lblWorkspace = new JLabel(Messages.WORKSPACE);
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, lblWorkspace, 0, SpringLayout.VERTICAL_CENTER, textWorkspace);
		springLayout.putConstraint(SpringLayout.EAST, lblWorkspace, -PADDING, SpringLayout.WEST, textWorkspace);
		lblWorkspace.setToolTipText(Messages.ENTER_WORKSPACE);
		contentPanel.add(lblWorkspace);
		
		JButton btnBrowse = new JButton(Messages.BROWSE);
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, btnBrowse, 0, SpringLayout.VERTICAL_CENTER, textWorkspace);
		springLayout.putConstraint(SpringLayout.WEST, btnBrowse, PADDING, SpringLayout.EAST, textWorkspace);
		contentPanel.add(btnBrowse);

		
		btnBrowse.addActionListener(new ActionListener() {

			/* (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				// The chooser opens at the current workspace. On approval, the chosen directory is
				// written into the text field, and the field's listener stores it in
				// FetcherConfig.
				File dir = new File(FetcherConfig.getWorkspace());
				directoryChooser.setCurrentDirectory(dir);
				int returnVal = directoryChooser.showOpenDialog(getParent());
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					textWorkspace.setText(directoryChooser.getSelectedFile().getAbsolutePath());
				}
			}});
		
		JLabel lblSetup = new JLabel(Messages.TITLE_PROCESS_DATA_SETUP);
		springLayout.putConstraint(SpringLayout.NORTH, lblSetup, 24, SpringLayout.NORTH, contentPanel);
		springLayout.putConstraint(SpringLayout.WEST, lblSetup, 24, SpringLayout.WEST, contentPanel);
		lblSetup.setFont(Theme.FONT_TITLE);
		
		contentPanel.add(lblSetup);

		JButton btnCancel = new JButton(Messages.CANCEL);
		navPanel.add(btnCancel);
		btnCancel.addActionListener(new ActionListener() {

			/* (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				// Returns to the main card without validating the workspace or undoing it, since
				// it was already saved while the field was edited.
				MainFrame.Instance().activateCard(MainFrame.PANEL_MAIN);
			}});
		
		JButton btnNext = new JButton(Messages.NEXT+" >");
		navPanel.add(btnNext);
		btnNext.addActionListener(new ActionListener() {

			/* (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				handleNextCard();
			}});
		
		// This must run after comboBoxFilter and its model are created above, because it adds
		// labels to the model and selects through the combo.
		populateFilterList();
	}
	
	private JFileChooser directoryChooser = new JFileChooser();
}
