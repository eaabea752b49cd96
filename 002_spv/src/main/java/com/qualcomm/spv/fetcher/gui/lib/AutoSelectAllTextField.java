/*
 * A text field that selects all of its text when it gains focus, and drops the selection and puts
 * the caret at the start when focus leaves.
 */
package com.qualcomm.spv.fetcher.gui.lib;

import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTextField;

public class AutoSelectAllTextField extends JTextField {
	private static final long serialVersionUID = 1838947070083659280L;

	public AutoSelectAllTextField() {
		super();
		
		addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				select(0, getText().length());
			}

			public void focusLost(FocusEvent e) {
				select(0, 0);
			}
		});
	}
}
