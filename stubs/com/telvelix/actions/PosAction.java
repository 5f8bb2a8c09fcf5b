/* Stand-in for the host POS program's PosAction (not the real host code). */
package com.telvelix.actions;

import com.telvelix.main.Application;
import com.telvelix.model.User;
import com.telvelix.model.UserPermission;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * A POS action: runs execute() when the current user holds its required permission (or it needs
 * none).
 */
public abstract class PosAction extends AbstractAction {

	private UserPermission requiredPermission;

	public PosAction() {
	}

	public PosAction(String name) {
		super(name);
	}

	public void setRequiredPermission(UserPermission requiredPermission) {
		this.requiredPermission = requiredPermission;
	}

	/**
	 * True when the user holds the permission; otherwise says so and gives false.
	 */
	public static boolean checkWithPermission(User user, UserPermission permission) {
		if (user != null && user.hasPermission(permission)) {
			return true;
		}
		POSMessageDialog.showError(POSUtil.getFocusedWindow(), "You have no permission to do this: " + permission); //$NON-NLS-1$
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (requiredPermission == null || checkWithPermission(Application.getCurrentUser(), requiredPermission)) {
			execute();
		}
	}

	public abstract void execute();
}
