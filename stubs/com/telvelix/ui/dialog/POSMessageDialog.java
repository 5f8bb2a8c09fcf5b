/* Stand-in for the host POS program's POSMessageDialog (not the real host code). */
package com.telvelix.ui.dialog;

import java.awt.Component;

import javax.swing.JOptionPane;

import com.telvelix.PosLog;
import com.telvelix.ui.RefreshableView;

/**
 * Message, error and question boxes. Errors with a cause are also logged.
 */
public class POSMessageDialog {
	private static final String ERROR_TITLE = "Error"; //$NON-NLS-1$
	private static final String MESSAGE_TITLE = "Message"; //$NON-NLS-1$

	public static void showError(String message) {
		showError(null, message);
	}

	public static void showError(String message, Throwable cause) {
		showError(null, message, cause);
	}

	public static void showError(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message, ERROR_TITLE, JOptionPane.ERROR_MESSAGE);
	}

	public static void showError(Component parent, String message, Throwable cause) {
		PosLog.error(POSMessageDialog.class, message, cause);
		showError(parent, message);
	}

	public static void showMessage(String message) {
		showMessage(null, message);
	}

	public static void showMessage(Component parent, String message) {
		JOptionPane.showMessageDialog(parent, message, MESSAGE_TITLE, JOptionPane.INFORMATION_MESSAGE);
	}

	/** Returns the JOptionPane answer (YES_OPTION, NO_OPTION or CLOSED_OPTION). */
	public static int showYesNoQuestionDialog(Component parent, String message, String title) {
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	}

	/** Tells that the data was changed elsewhere; Reload refreshes the view. */
	public static void showMessageDialogWithReloadButton(Component parent, RefreshableView view) {
		String reload = "Reload"; //$NON-NLS-1$
		Object[] options = { reload, "Cancel" }; //$NON-NLS-1$
		int answer = JOptionPane.showOptionDialog(parent, "The data was changed by someone else. Reload it and try again.", //$NON-NLS-1$
				MESSAGE_TITLE, JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, reload);
		if (answer != 0) {
			return;
		}
		try {
			view.refresh();
		} catch (Exception e) {
			showError(parent, e.getMessage(), e);
		}
	}
}
