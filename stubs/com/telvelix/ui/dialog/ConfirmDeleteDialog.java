/* Stand-in for the host POS program's ConfirmDeleteDialog (not the real host code). */
package com.telvelix.ui.dialog;

import java.awt.Component;

import javax.swing.JOptionPane;

public class ConfirmDeleteDialog {

	/** Returns the JOptionPane answer of a yes/no question. */
	public static int showMessage(Component parent, String message, String title) {
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
	}
}
