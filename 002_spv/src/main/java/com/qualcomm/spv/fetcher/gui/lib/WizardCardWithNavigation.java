/*
 * A wizard card that a SpringLayout splits into two parts: a content panel that fills everything
 * except the bottom strip, and an etched navigation panel of fixed height in that strip.
 * Subclasses fill the protected contentPanel and navPanel.
 */
package com.qualcomm.spv.fetcher.gui.lib;

import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.border.EtchedBorder;

public class WizardCardWithNavigation extends WizardCardImpl {
	private static final long serialVersionUID = -9117963934578137026L;
	
	public final static int NAV_PANEL_HEIGHT = 40;
	
	public WizardCardWithNavigation() {
		super();
		
		// The fields declared below are set up after super() returns and before this body runs, so
		// springLayout and both panels already exist here even though they are declared later.
		setLayout(springLayout);

		// Set Up Content Panel
		springLayout.putConstraint(SpringLayout.SOUTH, contentPanel, -NAV_PANEL_HEIGHT, SpringLayout.SOUTH, this);
		springLayout.putConstraint(SpringLayout.WEST,  contentPanel, 0, SpringLayout.WEST, this);
		springLayout.putConstraint(SpringLayout.NORTH, contentPanel, 0, SpringLayout.NORTH, this);
		springLayout.putConstraint(SpringLayout.EAST,  contentPanel, 0, SpringLayout.EAST, this);
		add(contentPanel);
		
		// Set Up Navigation Panel
		springLayout.putConstraint(SpringLayout.NORTH, navPanel, -NAV_PANEL_HEIGHT, SpringLayout.SOUTH, this);
		springLayout.putConstraint(SpringLayout.WEST,  navPanel, 0, SpringLayout.WEST, this);
		springLayout.putConstraint(SpringLayout.SOUTH, navPanel, 0, SpringLayout.SOUTH, this);
		springLayout.putConstraint(SpringLayout.EAST,  navPanel, 0, SpringLayout.EAST, this);
		
		EtchedBorder border = new EtchedBorder(EtchedBorder.LOWERED, null, null);
		navPanel.setBorder(border);
		add(navPanel);
	}
	
	protected JPanel navPanel = new JPanel();
	protected JPanel contentPanel = new JPanel();
	
	private SpringLayout springLayout = new SpringLayout();
}
