package com.telvelix.floorplan.ui.booking;

import com.telvelix.floorplan.Messages;
import com.telvelix.floorplan.ui.TableBookingBrowser;
import com.telvelix.swing.PosUIManager;
import com.telvelix.ui.dialog.POSDialog;

import java.awt.BorderLayout;

/**
 * The table bookings browser in a window of its own, opened from the reservation panel of the
 * floor plan. The browser's own close button closes it.
 */
public class AllReservationDialog extends POSDialog {

	public AllReservationDialog() {
		setTitle(Messages.getString("MapTableSelectionView.3")); //$NON-NLS-1$
		setLayout(new BorderLayout());

		TableBookingBrowser browser = new TableBookingBrowser();
		browser.showButtonsForDialog();
		add(browser, BorderLayout.CENTER);

		setSize(PosUIManager.getSize(1100, 700));
	}
}
