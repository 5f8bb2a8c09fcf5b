/*
 * Back-office action that opens a tab holding the floor configuration view, or brings that tab
 * forward if it already exists.
 */
package com.telvelix.floorplan.action;

import com.telvelix.actions.PosAction;
import com.telvelix.bo.ui.BackOfficeWindow;
import com.telvelix.floorplan.Messages;
import com.telvelix.floorplan.ui.FloorConfigurationView;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;

import javax.swing.JTabbedPane;

public class ShowFloorsAction extends PosAction {

	public ShowFloorsAction() {
		super(Messages.getString("ShowFloorsAction.0")); //$NON-NLS-1$
	}

	@Override
	public void execute() {
		try {

			BackOfficeWindow backOfficeWindow = POSUtil.getBackOfficeWindow();

			FloorConfigurationView view = null;
			JTabbedPane tabbedPane = backOfficeWindow.getTabbedPane();

			// Tab title and menu label share key .0, so this lookup finds the tab that an earlier
			// run of this action added.
			int componentIndex = tabbedPane.indexOfTab(Messages.getString("ShowFloorsAction.0")); //$NON-NLS-1$

			if (componentIndex == -1) {
				view = new FloorConfigurationView();
				// initialize runs only when the view is first created and before it is added; an
				// existing tab is shown without calling it again.
				view.initialize();
				tabbedPane.addTab(Messages.getString("ShowFloorsAction.0"), view); //$NON-NLS-1$
			}
			else {
				view = (FloorConfigurationView) tabbedPane.getComponentAt(componentIndex);
			}
			tabbedPane.setSelectedComponent(view);
		} catch (Exception e) {
			// Failures, including a failed cast of the found tab, are shown as a message in the
			// back-office window.
			POSMessageDialog.showMessage(POSUtil.getBackOfficeWindow(), e.getMessage());
		}
	}
}
