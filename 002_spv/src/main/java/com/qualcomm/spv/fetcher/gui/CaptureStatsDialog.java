/*
 * Shows one modal dialog holding a single CaptureStatsCard, created on first use, sized 700 by 500
 * and centred over the main frame. The card's OK button only hides it, so later calls reuse the
 * same dialog and card.
 */
package com.qualcomm.spv.fetcher.gui;

import com.qualcomm.spv.fetcher.Messages;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;

public class CaptureStatsDialog extends JDialog
{
	private static final long serialVersionUID = -5275108961771119432L;
	private CaptureStatsCard card = new CaptureStatsCard();
	
	public CaptureStatsCard getCard()
	{
		return card;
	}
	
	private static CaptureStatsDialog self = null;
	
	/**
	 * Created on the first call and reused afterwards, so the card and its OK listener exist only
	 * once.
	 */
	public static CaptureStatsDialog Instance()
	{
		if (self == null) {
			self = new CaptureStatsDialog();
		}
		return self;
	}
	
	private CaptureStatsDialog()
	{
		super(MainFrame.Instance(), true);
		final int FRAME_WIDTH = 700;
		final int FRAME_HEIGHT = 500;
		Rectangle rect = MainFrame.Instance().getBounds();
		// Centres the dialog over the frame; for example, a 1000-pixel-wide frame at x=100 puts
		// the 700-pixel dialog at x=250.
		rect.x += (rect.width - FRAME_WIDTH) / 2;
		rect.y += (rect.height - FRAME_HEIGHT) / 2;
		rect.width = FRAME_WIDTH;
		rect.height = FRAME_HEIGHT;
		setBounds(rect);
		setTitle(Messages.TITLE_CHANNEL_STATISTICS);
		
		setContentPane(card);
		
		card.addOkActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				CaptureStatsDialog.this.setVisible(false);				
			}
		});
	}
}
