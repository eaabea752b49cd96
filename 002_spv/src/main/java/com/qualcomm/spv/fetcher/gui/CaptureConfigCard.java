/*
 * Builds a form of up to four server name and port rows plus a workspace directory field,
 * prefilled from the run info list that MainFrame holds. Each row's listener keeps a parallel list
 * of "name:port" strings, with an empty string when the row is incomplete. Workspace edits go
 * straight to FetcherConfig, while server rows reach the run info list only when Next calls
 * updateRunInfo. Next moves to the capture control card only if at least one source is set, and
 * Cancel goes back to the main card.
 */
package com.qualcomm.spv.fetcher.gui;

import com.qualcomm.spv.fetcher.FetcherConfig;
import com.qualcomm.spv.fetcher.Messages;
import com.qualcomm.spv.fetcher.RunInfo;
import com.qualcomm.spv.fetcher.RunInfoList;
import com.qualcomm.spv.fetcher.gui.lib.DocumentChangeListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.event.DocumentEvent;

/**
 * Card that displays a GUI for configuring a capture session.
 */
public class CaptureConfigCard extends BaseCardWithNavigation {

	private static final long serialVersionUID = -3395278453023787470L;

	/** Maximum number of sources that can be fetched from. */
	private static final int MAX_SOURCES = 4;

	@Override
	public void onShow() {
		super.onShow();

		// Reloads the workspace text each time the card is shown, so the field matches
		// FetcherConfig after the card has been away.
		textWorkspace.setText(FetcherConfig.getWorkspace());
	}


	/**
	 * Constructor. Creates all GUI elements used in configuring a capture session.
	 */
	public CaptureConfigCard() {
		// The chooser only serves the workspace Browse button, so it accepts directories only.
		directoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		// Field initializers run before this body, so the lists and the chooser already exist when
		// setupPanel fills them.
		setupPanel();
	}

	private void setupPanel() {
		SpringLayout springLayout = new SpringLayout();
		contentPanel.setLayout(springLayout);

		int PADDING = 12;

		/*
		 * Panel
		 */
		final JPanel gridPanel = new JPanel();
		gridPanel.setBackground(getBackground());
		gridPanel.setLayout(new GridBagLayout());
		springLayout.putConstraint(SpringLayout.NORTH, gridPanel, PADDING,
				SpringLayout.NORTH, contentPanel);
		springLayout.putConstraint(SpringLayout.WEST, gridPanel, PADDING,
				SpringLayout.WEST, contentPanel);
		// The east edge uses a negative offset because it is measured inward from the content
		// panel's east edge.
		springLayout.putConstraint(SpringLayout.EAST, gridPanel, -PADDING,
				SpringLayout.EAST, contentPanel);

		GridBagConstraints gridConstraints = new GridBagConstraints();
		gridConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridConstraints.insets = new Insets(6,6,6,6);
		gridConstraints.anchor = GridBagConstraints.LINE_START;

		/*
		 * Server name and port
		 */
		final JLabel lblServerName = new JLabel(Messages.SERVER_NAME);
		lblServerName.setToolTipText(Messages.ENTER_SERVER_NAME);
		// Column 0 is left free for the row numbers, so the header labels sit over the name and
		// port columns in row 0.
		gridConstraints.gridx = 1; gridConstraints.gridy = 0;
		gridPanel.add(lblServerName, gridConstraints);

		final JLabel lblServerPort = new JLabel(Messages.SERVER_PORT);
		lblServerPort.setToolTipText(Messages.ENTER_SERVER_PORT);
		gridConstraints.gridx = 2; gridConstraints.gridy = 0;
		gridPanel.add(lblServerPort, gridConstraints);

		/*
		 * Text Fields
		 */
		for (int i=0; i < MAX_SOURCES; i++) {
			// Adds one empty entry per row so that sources, textServerNames and textServerPorts
			// share indices 0 to 3, which ServerInfoListener and updateRunInfo depend on.
			sources.add("");
			// One listener is shared by the row's name and port fields, so editing either field
			// recomputes that row's location.
			ServerInfoListener listener = new ServerInfoListener(i);

			// Row i sits below the header, so source 0 goes in grid row 1 with the label "1.  ".
			gridConstraints.gridy = i+1;

			gridConstraints.gridx = 0;

			gridPanel.add(new JLabel("" + (i+1) + ".  "), gridConstraints);

			JTextField tmp = new JTextField();
			textServerNames.add(tmp);
			tmp.setColumns(16);
			tmp.setToolTipText(Messages.ENTER_SERVER_NAME);
			tmp.getDocument().addDocumentListener(listener);
			gridConstraints.gridx = 1;
			gridPanel.add(tmp, gridConstraints);

			tmp = new JTextField();
			textServerPorts.add(tmp);
			tmp.setColumns(8);
			tmp.setToolTipText(Messages.ENTER_SERVER_PORT);
			tmp.getDocument().addDocumentListener(listener);
			gridConstraints.gridx = 2;
			gridPanel.add(tmp, gridConstraints);
		}

		contentPanel.add(gridPanel);

		/*
		 * Fill in servers from the existing run info
		 */

		RunInfoList runInfoList = MainFrame.Instance().getRunInfoList();
		// Only the first MAX_SOURCES run infos are shown, so with six run infos the last two get
		// no row.
		for (int riIndex=0; riIndex<runInfoList.size() && riIndex<MAX_SOURCES; riIndex++) {
			RunInfo runInfo = runInfoList.get(riIndex);
			textServerNames.get(riIndex).setText(runInfo.getServerHostname());
			textServerPorts.get(riIndex).setText(Integer.toString(runInfo.getServerPort()));
			// The stored location is copied into sources directly instead of being rebuilt from
			// the two text fields.
			sources.set(riIndex, runInfo.getLocation());
			
		}
		
		/*
		 * Workspace
		 */
		textWorkspace = new JTextField();
		// The workspace field sits 24 pixels below the grid and 112 pixels from the left edge,
		// which leaves room for its label on the left.
		springLayout.putConstraint(SpringLayout.NORTH, textWorkspace, 24,
				SpringLayout.SOUTH, gridPanel);
		springLayout.putConstraint(SpringLayout.WEST, textWorkspace, 112,
				SpringLayout.WEST, contentPanel);
		contentPanel.add(textWorkspace);
		textWorkspace.setToolTipText(Messages.ENTER_WORKSPACE);
		textWorkspace.setColumns(24);
		textWorkspace.getDocument().addDocumentListener(new DocumentChangeListener() {
			@Override
			public void onChange(DocumentEvent e) {
				String value = textWorkspace.getText().trim();
				// Blank or whitespace-only text is ignored, so clearing the field keeps the
				// previous workspace in FetcherConfig.
				if (value.length() > 0) {
					FetcherConfig.setWorkspace(value);
				}
			}
		});

		final JLabel lblWorkspace = new JLabel(Messages.WORKSPACE);
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER,
				lblWorkspace, 0,
				SpringLayout.VERTICAL_CENTER, textWorkspace);
		springLayout.putConstraint(SpringLayout.EAST, lblWorkspace, -PADDING,
				SpringLayout.WEST, textWorkspace);
		lblWorkspace.setToolTipText(Messages.ENTER_WORKSPACE);
		contentPanel.add(lblWorkspace);

		JButton btnBrowse = new JButton(Messages.BROWSE);
		springLayout.putConstraint(SpringLayout.VERTICAL_CENTER, btnBrowse, 0,
				SpringLayout.VERTICAL_CENTER, textWorkspace);
		springLayout.putConstraint(SpringLayout.WEST, btnBrowse, PADDING,
				SpringLayout.EAST, textWorkspace);
		contentPanel.add(btnBrowse);
		btnBrowse.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The dialog opens at the configured workspace, and the chosen path goes into the
				// text field, not into FetcherConfig.
				File dir = new File(FetcherConfig.getWorkspace());
				directoryChooser.setCurrentDirectory(dir);
				int returnVal = directoryChooser.showOpenDialog(CaptureConfigCard.this.getParent());
				if (returnVal == JFileChooser.APPROVE_OPTION) {
					textWorkspace.setText(directoryChooser.getSelectedFile().getAbsolutePath());
				}
			}
		});

		/*
		 * Title
		 */
		JLabel lblCollectionSetup = new JLabel(Messages.TITLE_CAPTURE_SETUP);
		springLayout.putConstraint(SpringLayout.NORTH, lblCollectionSetup, 24,
				SpringLayout.NORTH, contentPanel);
		springLayout.putConstraint(SpringLayout.WEST, lblCollectionSetup, 24,
				SpringLayout.WEST, contentPanel);
		lblCollectionSetup.setFont(Theme.FONT_TITLE);
		contentPanel.add(lblCollectionSetup);

		/*
		 * Navigation
		 */

        JButton btnCancel = new JButton(Messages.CANCEL);
        navPanel.add(btnCancel);
        btnCancel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Leaves the run info list as it was, but workspace edits have already been saved.
				MainFrame.Instance().activateCard(MainFrame.PANEL_MAIN);
			}
		});

        JButton btnNext = new JButton(Messages.NEXT + " >");
        navPanel.add(btnNext);
        btnNext.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Stays on this card when no source is configured.
				if (updateRunInfo()) {
					MainFrame.Instance().activateCard(MainFrame.PANEL_CAPTURE_CONTROL);
				}
			}
		});
	}

	/**
	 * Copies the configured sources into the run info list.
	 * @return false if no source is configured.
	 */
	boolean updateRunInfo() {
		// The first pass counts the filled rows so the run info list can be sized before it is
		// written.
		int count = 0;
		for (int i=0; i<MAX_SOURCES; i++) {
			if (sources.get(i).length() > 0) {
				count++;
			}
		}
		
		if (count == 0) {
			JOptionPane.showMessageDialog(MainFrame.Instance(), Messages.NO_SOURCES_CONFIGURED);
			return false;

		} else {
			RunInfoList runInfoList = MainFrame.Instance().getRunInfoList();
			// The second pass compacts the rows. If only rows 1 and 3 are filled, count is 2: row
			// 1 goes to run info 0 and row 3 to run info 1. Only the location is set on each run
			// info.
			runInfoList.resize(count);
			count = 0;
			for (int i=0; i<MAX_SOURCES; i++) {
				if (sources.get(i).length() > 0) {
					RunInfo runInfo = runInfoList.get(count++);
					runInfo.setLocation(sources.get(i));
				}
			}
		}
		return true;
	}
	
	/**
	 * Keeps the sources entry at index up to date from that row's two text fields.
	 */
	class ServerInfoListener extends DocumentChangeListener {
		
		int index;
		
		ServerInfoListener(int index) {
			this.index = index;
		}
		
		@Override
		public void onChange(DocumentEvent e) {
			String name = textServerNames.get(index).getText().trim();
			String port = textServerPorts.get(index).getText().trim();

			// An incomplete row clears its source, so updateRunInfo skips it.
			if (name.length() == 0 ||
					port.length() == 0) {
				sources.set(index, "");
				return;
			}

			// The port only has to parse as an int. On failure the entry keeps its old value, so
			// typing "80a" after "80" leaves "name:80".
			try {
				Integer.parseInt(port);
			} catch (NumberFormatException ex) {
				System.err.println(ex);
				JOptionPane.showMessageDialog(MainFrame.Instance(), Messages.INVALID_PORT);
				return;
			}

			// For example, "host" and "5555" give "host:5555".
			String location = name + ":" + port;
			sources.set(index, location);
		}
	}
	
	/**
	 * Parallel lists indexed by row, each holding MAX_SOURCES entries after setupPanel.
	 */
	private ArrayList<JTextField> textServerNames = new ArrayList<JTextField>();
	private ArrayList<JTextField> textServerPorts = new ArrayList<JTextField>();
	private ArrayList<String> sources = new ArrayList<String>();

	private JTextField textWorkspace;

	/**
	 * A single chooser is reused on every Browse click.
	 */
	private JFileChooser directoryChooser = new JFileChooser();
}
