/*
 * Holds wizard cards in a CardLayout keyed by string and records which key is showing. When the
 * card changes, it calls the old card's onHide and the new card's onShow. Cards must be registered
 * with addCard before startWizard or showCard names their key.
 */
package com.qualcomm.spv.fetcher.gui.lib;

import java.awt.CardLayout;
import java.awt.Color;
import java.util.HashMap;

import javax.swing.JPanel;

public class WizardRootPanel extends JPanel {
	private static final long serialVersionUID = 7490757650731993548L;
	private String currentCardKey = null;
	private HashMap<String, WizardCard> cards = new HashMap<String, WizardCard>();

	/**
	 * Create the panel.
	 */
	public WizardRootPanel() {
		super();
		
		setBackground(Color.ORANGE);
		setLayout(new CardLayout());
	}
	
	public void addCard(String key, WizardCard card) {
		cards.put(key,  card);
		add(card.getPanel(), key);
	}
	
	/**
	 * Shows the first card without calling onHide on anything, and the key must already be
	 * registered because onShow is called on the looked-up card with no null check.
	 */
	public void startWizard(String key) {
		CardLayout cardLayout = (CardLayout)this.getLayout();
		cardLayout.show(this, key);
		currentCardKey = key;
		WizardCard card = cards.get(key);
		card.onShow();
	}

	public void showCard(String key) {
		WizardCard newCard = cards.get(key);
		WizardCard oldCard = getCurrentCard(); 
		
		// An unknown key is ignored: the current card stays visible and receives no onHide.
		if (newCard != null) {
			if (oldCard != null) {
				oldCard.onHide();
			}
			
			CardLayout cardLayout = (CardLayout)this.getLayout();
			cardLayout.show(this, key);
			currentCardKey = key;
			WizardCard card = cards.get(key);
			card.onShow();
		}
	}
	
	public String getCurrentCardKey() {
		return currentCardKey;
	}
	
	public WizardCard getCard(String key) {
		return cards.get(key);
	}
	
	public WizardCard getCurrentCard() {
		return currentCardKey == null ? null : cards.get(currentCardKey);
	}
}
