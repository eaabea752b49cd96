/*
 * Preference page that edits the bridge port, target host, target port and target SSH port, kept
 * in the plugin's preference store. The constructor binds the store and registers defaults from
 * SPV2ExConfig. createFieldEditors builds one validated editor per key and attaches help context
 * ids. On OK, performOk queues UpdateSPVShellConfigurationRunnable on the UI thread and then lets
 * the base class save the fields.
 */
package com.qualcomm.spv2ex.plugin.preferences;

import com.qualcomm.spv.httpd.HTTPEngine;
import com.qualcomm.spv2ex.plugin.Activator;
import com.qualcomm.spv2ex.plugin.Messages;
import com.qualcomm.spv2ex.plugin.SPV2ExConfig;
import com.qualcomm.spv2ex.ui.exec.UpdateSPVShellConfigurationRunnable;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * Preference page handler.
 */
public class Preferences extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	 /**
	  * asyncExec only queues the runnable, and performOk itself runs on the UI thread, so the
	  * runnable runs after super.performOk has written the new values and reads them from
	  * SPV2ExConfig.
	  */
	 @Override
	public boolean performOk() {
		 // Update the shell configuration
		 Display.getDefault().asyncExec(new UpdateSPVShellConfigurationRunnable());
		 // The base class stores each field editor's value; its result decides whether the page
		 // may close.
		 return super.performOk();
	 }
	 
	public Preferences() {		
		// GRID lays out each field editor as a label and text control in one row.
		super(GRID);
		// The store must be set before the setDefault calls below, since they go through
		// getPreferenceStore.
		setPreferenceStore(Activator.getDefault().getPreferenceStore());
		// The fields start from the defaults that SPV2ExConfig falls back to.
		getPreferenceStore().setDefault(SPV2ExConfig.PREFERENCE_PORT, SPV2ExConfig.DEFAULT_PORT);
		getPreferenceStore().setDefault(SPV2ExConfig.PREFERENCE_TARGET_HOST, SPV2ExConfig.DEFAULT_TARGET_HOST);
		getPreferenceStore().setDefault(SPV2ExConfig.PREFERENCE_TARGET_PORT, SPV2ExConfig.DEFAULT_TARGET_PORT);
		getPreferenceStore().setDefault(SPV2ExConfig.PREFERENCE_TARGET_SSHPORT, SPV2ExConfig.DEFAULT_TARGET_SSHPORT);
		setDescription(Messages.Preferences_Description);
	}

	/**
	 * Nothing is needed from the workbench here; the store is bound in the constructor.
	 */
	@Override
	public void init(IWorkbench workbench) {
		
	}

	@Override
	public void createFieldEditors() {
		IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
		
		helpSystem.setHelp(getControl(), "spv2ex.plugin.configBridge");
		IntegerFieldEditor control;
		
		// Width 5 matches the text limit below; a value outside the valid range marks the page
		// invalid and blocks OK.
		control = new IntegerFieldEditor(SPV2ExConfig.PREFERENCE_PORT, Messages.Preferences_Port, getFieldEditorParent(), 5);
		// Bridge ports must be 1001 or higher, so low system ports are rejected.
		control.setValidRange(1001, HTTPEngine.MAX_PORT_NUMBER);
		control.setTextLimit(5);
		addField(control);
		helpSystem.setHelp(control.getTextControl(getFieldEditorParent()), "spv2ex.plugin.configBridge");
		
		StringFieldEditor stringControl;
		
		// No validation, so any text for the host is accepted.
		stringControl = new StringFieldEditor(SPV2ExConfig.PREFERENCE_TARGET_HOST, Messages.Preferences_Target_Host, getFieldEditorParent());
		addField(stringControl);
		helpSystem.setHelp(stringControl.getTextControl(getFieldEditorParent()), "spv2ex.plugin.configSPV");
		
		// Same bounds as the bridge port: 1001 up to HTTPEngine.MAX_PORT_NUMBER.
		control = new IntegerFieldEditor(SPV2ExConfig.PREFERENCE_TARGET_PORT, Messages.Preferences_Target_Port, getFieldEditorParent(), 5);
		control.setValidRange(1001, HTTPEngine.MAX_PORT_NUMBER);
		control.setTextLimit(5);
		addField(control);
		helpSystem.setHelp(control.getTextControl(getFieldEditorParent()), "spv2ex.plugin.configSPV");

		control = new IntegerFieldEditor(SPV2ExConfig.PREFERENCE_TARGET_SSHPORT, Messages.Preferences_Target_SSHPort, getFieldEditorParent(), 5);
		// Any port is allowed for SSH, the standard 22 too.
		control.setValidRange(HTTPEngine.MIN_PORT_NUMBER, HTTPEngine.MAX_PORT_NUMBER);
		control.setTextLimit(5);
		addField(control);
		helpSystem.setHelp(control.getTextControl(getFieldEditorParent()), "spv2ex.plugin.configSPV");

	}

}
