/*
 * Shows a ChannelSelectionCard in a modal dialog owned by the main frame and centred over it.
 * Apply and Cancel both only hide the dialog, so whoever opens it reads the chosen settings back
 * through getCard once setVisible returns.
 */
package com.qualcomm.spv.fetcher.gui;

import com.qualcomm.spv.fetcher.Messages;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class ChannelSelectionDialog extends JDialog {

    private static final long serialVersionUID = 5294247978026986352L;

    private ChannelSelectionCard card = new ChannelSelectionCard();

	/**
     * @return the card
     */
    public ChannelSelectionCard getCard() {
        return card;
    }

    /**
	 * Create the dialog.
	 */
	public ChannelSelectionDialog() {
	    super(MainFrame.Instance(), true);
	    
        final int FRAME_WIDTH = 600;
        final int FRAME_HEIGHT = 500;        
        
        Rectangle rect = MainFrame.Instance().getBounds();
        // Offsets the origin so a 600 by 500 box sits centred over the frame; a frame at x 100
        // that is 1000 wide gives x = 100 + (1000 - 600) / 2 = 300.
        rect.x += (rect.width-FRAME_WIDTH)/2;
        rect.y += (rect.height-FRAME_HEIGHT)/2;
        rect.width = FRAME_WIDTH;
        rect.height = FRAME_HEIGHT;
        this.setBounds(rect);
	    
		setTitle(Messages.CONFIGURE_CHANNELS);
		// Keeps the origin found above but sets the height to 540 instead of the 500 used for
		// centring.
		setSize(600, 540);
		
		this.setContentPane(card);

		
		card.addApplyActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ChannelSelectionDialog.this.setVisible(false);
            }
		});

		card.addCancelActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ChannelSelectionDialog.this.setVisible(false);
            }
		});		
	}
}
