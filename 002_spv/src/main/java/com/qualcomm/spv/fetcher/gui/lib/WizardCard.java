/*
 * The contract for a wizard page: the panel it shows, plus hooks called as it is shown and hidden.
 */
package com.qualcomm.spv.fetcher.gui.lib;

import javax.swing.JPanel;

public interface WizardCard {
	JPanel getPanel();
	void onShow();
	void onHide();
}
