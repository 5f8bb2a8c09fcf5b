/*
 * Back-office action that shows the table booking browser in a reusable tab, embedding it in the
 * back-office window where ShowBookingAction uses a dialog.
 */
package com.telvelix.floorplan.action;

import com.telvelix.actions.PosAction;
import com.telvelix.floorplan.Messages;
import com.telvelix.floorplan.ui.TableBookingBrowser;
import com.telvelix.util.POSUtil;

import javax.swing.JTabbedPane;

public class TableBookingBrowserAction extends PosAction {

	public TableBookingBrowserAction() {
		super(Messages.getString("TableBookingBrowserAction.0")); //$NON-NLS-1$
	}

	@Override
	public void execute() {

		JTabbedPane tabbedPane = POSUtil.getBackOfficeWindow().getTabbedPane();
		TableBookingBrowser browser = null;

		// Same key as the action label, so the tab added on the first run is found again; -1 means
		// it must be created.
		int index = tabbedPane.indexOfTab(Messages.getString("TableBookingBrowserAction.0")); //$NON-NLS-1$

		if (index == -1) {
			browser = new TableBookingBrowser();
			tabbedPane.addTab(Messages.getString("TableBookingBrowserAction.0"), browser); //$NON-NLS-1$
		}
		else {
			browser = (TableBookingBrowser) tabbedPane.getComponentAt(index);
		}
		tabbedPane.setSelectedComponent(browser);
	}
}
