/*
 * Action that opens the table booking browser in a full-screen dialog; both constructors require
 * the table booking permission.
 */
package com.telvelix.floorplan.action;

import com.telvelix.actions.PosAction;
import com.telvelix.floorplan.Messages;
import com.telvelix.floorplan.ui.TableBookingBrowser;
import com.telvelix.model.UserPermission;
import com.telvelix.ui.dialog.POSDialog;

import java.awt.BorderLayout;
import java.awt.Toolkit;

public class ShowBookingAction extends PosAction {
	public ShowBookingAction() {
		super(Messages.getString("ShowBookingAction.0")); //$NON-NLS-1$
		setRequiredPermission(UserPermission.TABLE_BOOKING);
	}

	/**
	 * The label is set only when showRegular is true; otherwise the action is created without a
	 * name.
	 */
	public ShowBookingAction(boolean showRegular, boolean showBooking) {
		if (showRegular) {
			putValue(NAME, Messages.getString("ShowBookingAction.0")); //$NON-NLS-1$
		}
		setRequiredPermission(UserPermission.TABLE_BOOKING);
	}

	@Override
	public void execute() {
		// A new browser and dialog are built on every run, so nothing carries over between
		// openings.
		POSDialog dialog = new POSDialog();
		dialog.add(new TableBookingBrowser(), BorderLayout.CENTER);
		dialog.setSize(Toolkit.getDefaultToolkit().getScreenSize());
		dialog.open();
	}
}
