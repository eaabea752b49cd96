package com.qualcomm.spv.fetcher.gui;

import com.qualcomm.spv.fetcher.FetcherConstants;
import com.qualcomm.spv.fetcher.Messages;
import com.qualcomm.spv.fetcher.util.JarUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class MainCard extends BaseCard {

	private static final long serialVersionUID = 3617287860721942151L;

	public MainCard() {
		setupPanel();
	}
	private void setupPanel()
	{
		SpringLayout springLayout = new SpringLayout();
		setLayout(springLayout);
		
		final int PADDING = 12;
		
		
		
		try {
			// Loads the logo from the class path; if ImageIO returns null, an empty label still
			// gives the constraints below something to anchor to.
			BufferedImage myPicture = ImageIO.read(getClass().getClassLoader().getResource(FetcherConstants.LOGO_IMAGE));
			if(myPicture != null) {
	            picLabel = new JLabel(new ImageIcon(myPicture));
			} else {
			    picLabel = new JLabel();
			}
            springLayout.putConstraint(SpringLayout.NORTH,  picLabel,  49,  SpringLayout.NORTH,  this);
			springLayout.putConstraint(SpringLayout.WEST, picLabel,  49,  SpringLayout.WEST, this);
			add(picLabel);
			
			// Appends the version JarUtils reports for this extension name.
			lblAppName = new JLabel(Messages.APPTITLE + " " + JarUtils.getExtensionVersion("com.qualcomm.spv.fetcher"));
						
			// Sits directly above the picture, its bottom edge on the picture's top, and spans the
			// picture's width so the centred title lies over the logo.
			springLayout.putConstraint(SpringLayout.SOUTH, lblAppName, 0, SpringLayout.NORTH, picLabel);
			springLayout.putConstraint(SpringLayout.WEST, lblAppName,  0, SpringLayout.WEST, picLabel);
			springLayout.putConstraint(SpringLayout.EAST, lblAppName,  0, SpringLayout.EAST, picLabel);
			lblAppName.setHorizontalAlignment(SwingConstants.CENTER);
			lblAppName.setFont(Theme.FONT_TITLE);
			add(lblAppName);
			
			lblCopyright = new JLabel(Messages.COPYRIGHT);
			// Pinned to the card's bottom with PADDING margins on each side, spanning the card's
			// width.
			springLayout.putConstraint(SpringLayout.SOUTH,  lblCopyright,  -PADDING,  SpringLayout.SOUTH,  this);
			springLayout.putConstraint(SpringLayout.WEST, lblCopyright,  PADDING,  SpringLayout.WEST, this);
			springLayout.putConstraint(SpringLayout.EAST, lblCopyright,  -PADDING,  SpringLayout.EAST, this);
			lblCopyright.setHorizontalAlignment(SwingConstants.CENTER);
			lblCopyright.setForeground(Theme.COLOR_INACTIVE_TEXT);
			add(lblCopyright);
		} catch (IOException e1) {
		}
		
		
		
		btnCaptureData = new JButton(Messages.CAPTURE_DATA);
		// Both buttons run from x 283 to 421, 138 pixels wide, at 95 and 180 from the top, so they
		// stack in one column.
		springLayout.putConstraint(SpringLayout.NORTH, btnCaptureData, 95, SpringLayout.NORTH, this);
		springLayout.putConstraint(SpringLayout.WEST, btnCaptureData, 283, SpringLayout.WEST, this);
		springLayout.putConstraint(SpringLayout.EAST, btnCaptureData, 421, SpringLayout.WEST, this);

		add(btnCaptureData);
		
		btnCaptureData.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MainFrame.Instance().activateCard(MainFrame.PANEL_CAPTURE_CONFIGURE);            
              }
		});
		
		btnProcessData = new JButton(Messages.PROCESS_DATA);
		springLayout.putConstraint(SpringLayout.NORTH, btnProcessData, 180, SpringLayout.NORTH, this);
		springLayout.putConstraint(SpringLayout.WEST, btnProcessData, 283, SpringLayout.WEST, this);
		springLayout.putConstraint(SpringLayout.EAST, btnProcessData, 421, SpringLayout.WEST, this);

		add(btnProcessData);
		
		btnProcessData.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                MainFrame.Instance().activateCard(MainFrame.PANEL_PROCESS_DATA_CONFIGURE);            
              }
		});		
	}

	/**
	 * Package-private and set only in setupPanel; the three labels stay null when the logo read
	 * throws.
	 */
	JLabel lblAppName;
	JLabel lblCopyright;
	JLabel picLabel;
	JButton btnCaptureData;
	JButton btnProcessData;
}
