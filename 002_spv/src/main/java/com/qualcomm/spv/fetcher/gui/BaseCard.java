package com.qualcomm.spv.fetcher.gui;

import com.qualcomm.spv.fetcher.gui.lib.WizardCardImpl;

/**
 * Base card in the wizard interface.  Sets default colors and fonts.
 */
public class BaseCard extends WizardCardImpl {
	private static final long serialVersionUID = -8544268523107629208L;

	/**
	 * Base class for cards in the wizard.  Sets colors and fonts from the theme.
	 */
	public BaseCard() {
		// Set here so every card built on this class starts with the theme's colors and font.
		setBackground(Theme.COLOR_BACKGROUND);
		setForeground(Theme.COLOR_FOREGROUND);
		setFont(Theme.FONT_DEFAULT);
    }
}
