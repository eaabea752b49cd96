/*
 * A wizard card that is its own panel and has empty show and hide hooks for subclasses to
 * override.
 */
package com.qualcomm.spv.fetcher.gui.lib;

import javax.swing.JPanel;

public class WizardCardImpl extends JPanel implements WizardCard {
	private static final long serialVersionUID = 7635402876610932991L;

	public JPanel getPanel() {
		return this;
	}
	
	public void onShow() {
	}

	public void onHide() {
	}
}
