package com.qualcomm.spv.fetcher.gui;

import com.qualcomm.spv.fetcher.gui.lib.WizardCardWithNavigation;

/**
 * Base card in the wizard containing a navigation panel.  Sets default colors and fonts.
 */
public class BaseCardWithNavigation extends WizardCardWithNavigation {
	private static final long serialVersionUID = 3206940436496825858L;

	/**
	 * Base panel for cards in the wizard.  Sets colors and fonts from the theme.
	 */
	public BaseCardWithNavigation() {
		setBackground(Theme.COLOR_BACKGROUND);
		setForeground(Theme.COLOR_FOREGROUND);
		setFont(Theme.FONT_DEFAULT);

		// The content and navigation panels get their own theme colors; navPanel reuses the card's
		// foreground but not its background.
		contentPanel.setBackground(Theme.COLOR_WIZARD_CONTENT_BACKGROUND);
		contentPanel.setForeground(Theme.COLOR_WIZARD_CONTENT_FOREGROUND);
		contentPanel.setFont(Theme.FONT_DEFAULT);

		navPanel.setBackground(Theme.COLOR_WIZARD_NAVIGATION_BACKGROUND);
		navPanel.setForeground(Theme.COLOR_FOREGROUND);
		navPanel.setFont(Theme.FONT_DEFAULT);
	}
}
