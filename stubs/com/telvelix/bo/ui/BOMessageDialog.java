/* Stand-in for the host POS program's BOMessageDialog (not the real host code). */
package com.telvelix.bo.ui;

import java.awt.Component;

import com.telvelix.ui.dialog.POSMessageDialog;

/** Error boxes of the back office, shown over the back-office window unless a parent is given. */
public class BOMessageDialog {

	public static void showError(String message, Throwable cause) {
		POSMessageDialog.showError(BackOfficeWindow.getInstance(), message, cause);
	}

	public static void showError(Component parent, String message) {
		POSMessageDialog.showError(parent, message);
	}
}
