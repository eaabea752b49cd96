package com.qualcomm.spv.fetcher.gui;

import com.qualcomm.spv.fetcher.Messages;
import com.qualcomm.spv.fetcher.RunInfo;
import com.qualcomm.spv.fetcher.capture.ServerMessageListener;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

/**
 * Displays informational messages from the Data Server.
 * 
 * Singleton.
 *
 */
public class ServerMessagesDialog extends JDialog implements ServerMessageListener {

	private static final long serialVersionUID = -5275108961776679432L;

	private ServerMessagesCard card = new ServerMessagesCard();
    
    public ServerMessagesCard getCard() {
		return card;
	}

	private static ServerMessagesDialog self = null;
	
	/**
	 * Singleton. Creates a single instance of this class and returns
	 * it for all subsequent calls to Instance.
	 * @return the instance of this class.
	 */
	public static ServerMessagesDialog Instance() {
		if (self == null) {
			self = new ServerMessagesDialog();
		}
		
		return self;
	}
	
	private ServerMessagesDialog() {
		// Non-modal, so the main window stays usable. Passing MainFrame.Instance() creates the
		// frame if it does not exist yet.
		super(MainFrame.Instance(), false);
		
		Rectangle rect = MainFrame.Instance().getBounds();
		// Placed to the right of the main frame. A frame at x=710 and width 500 puts the dialog at
		// x=1210, sized 300x200.
		rect.x += rect.width;
		rect.width = 300;
		rect.height = 200;
		setBounds(rect);
	
		setTitle(Messages.TITLE_SERVER_MESSAGES);
		setContentPane(card);
		card.addOkActionListener(new ActionListener() {

			/* (non-Javadoc)
			 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				// OK only hides the dialog. Messages are kept, and the next one shows it again.
				setVisible(false);
			}});
	}

	/**
	 * Callback for broadcast of server messages.
	 * Adds any received message to the list and makes this component
	 * visible if currently hidden.
	 */
	@Override
	public void onServerMessage(RunInfo runInfo, String code, String message) {
		Instance().card.addMessage(code, message);
		if (!isVisible()) {
			Instance().setVisible(true);
		}
	}
	
	
}
