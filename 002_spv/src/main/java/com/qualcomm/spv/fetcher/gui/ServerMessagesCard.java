/*
 * Shows server messages as a growing text log in a scroll pane that fills the content panel, with
 * padding on every side. Messages build up in a StringBuffer whose contents are copied into the
 * text area on each addition. Clear empties both the buffer and the text area. The OK button has
 * no action of its own; its owner attaches one through addOkActionListener.
 */
package com.qualcomm.spv.fetcher.gui;

import com.qualcomm.spv.fetcher.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;

/**
 * A card for displaying messages received from the DataFetcher server.
 *
 * @see ServerMessagesDialog
 */
public class ServerMessagesCard extends BaseCardWithNavigation {

	private static final long serialVersionUID = 7652822063521853481L;

	@SuppressWarnings("javadoc")
	public ServerMessagesCard() {
		setupPanel();
	}

	private JTextArea textServerMessages;
	
	private JButton btnOK;
	private JButton btnClear;
        private JScrollPane scrollPane;
        /**
         * Holds every message added since the last Clear, each one ending in a newline. The text
         * area's content is set from this buffer.
         */
        private StringBuffer messages = new StringBuffer();
	private void setupPanel() {
		setSize(300, 200);
		
		int PADDING = 12;

		SpringLayout springLayout = new SpringLayout();
		contentPanel.setLayout(springLayout);

		textServerMessages = new JTextArea();
		textServerMessages.setBorder(Theme.BORDER_WINDOW);
		
		scrollPane = new JScrollPane(textServerMessages);
		springLayout.putConstraint(SpringLayout.NORTH, scrollPane, PADDING, SpringLayout.NORTH, contentPanel);
		springLayout.putConstraint(SpringLayout.WEST, scrollPane, PADDING, SpringLayout.WEST, contentPanel);
		springLayout.putConstraint(SpringLayout.SOUTH, scrollPane, -PADDING, SpringLayout.SOUTH, contentPanel);
		springLayout.putConstraint(SpringLayout.EAST, scrollPane, -PADDING, SpringLayout.EAST, contentPanel);
	    scrollPane.setBorder(Theme.BORDER_WINDOW);
	    contentPanel.add(scrollPane);

		
	    btnClear = new JButton(Messages.CLEAR);
		navPanel.add(btnClear);
		btnClear.addActionListener(new ActionListener(){

			/* (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				// The buffer and the text area must be emptied together, or the next addMessage
				// would bring the cleared lines back.
				messages.setLength(0);
				textServerMessages.setText("");
			}});

		btnOK = new JButton(Messages.OK);
		navPanel.add(btnOK);
		
	}

	public void addOkActionListener(ActionListener al) {
		btnOK.addActionListener(al);
	}
	
	/**
	 * The code argument is not used. Setting the caret to the buffer length moves the view to the
	 * newest line: after adding "a" and then "bc", the text is "a\nbc\n", its length is 5, and the
	 * caret goes to 5.
	 */
	public void addMessage(String code, String message) {

		messages.append(message);
		messages.append("\n");
		textServerMessages.setText(messages.toString());
		textServerMessages.setCaretPosition(messages.length());
	}
}
