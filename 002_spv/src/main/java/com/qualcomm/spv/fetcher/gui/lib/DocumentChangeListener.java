package com.qualcomm.spv.fetcher.gui.lib;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A DocumentListener that hands every kind of document change to one method, onChange.
 */
public abstract class DocumentChangeListener implements DocumentListener {

	public abstract void onChange(DocumentEvent e);

	@Override
	public void insertUpdate(DocumentEvent e) {
		onChange(e);
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		onChange(e);
	}

	@Override
	public void changedUpdate(DocumentEvent e) {
		onChange(e);
	}
}
