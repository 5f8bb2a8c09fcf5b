/*
 * Back-office menu action that shows the floor plan configuration view in a tab of the back-office
 * window. It creates the view the first time and selects the same tab on later runs.
 */
package com.telvelix.floorplan.action;

import com.telvelix.actions.PosAction;
import com.telvelix.bo.ui.BackOfficeWindow;
import com.telvelix.floorplan.Messages;
import com.telvelix.floorplan.ui.configuration.FloorPlanConfigurationView;
import com.telvelix.ui.dialog.POSMessageDialog;
import com.telvelix.util.POSUtil;

import javax.swing.JTabbedPane;

public class FloorPlanConfigurationAction extends PosAction {

	public FloorPlanConfigurationAction() {
		super(Messages.getString("FloorPlanConfigurationAction.0")); //$NON-NLS-1$
	}

	public void execute() {
		try {

			BackOfficeWindow backOfficeWindow = POSUtil.getBackOfficeWindow();

			FloorPlanConfigurationView view = null;
			JTabbedPane tabbedPane = backOfficeWindow.getTabbedPane();

			// The tab is found by its localized title, key .1, which differs from the menu label
			// key .0; an index of -1 means no such tab exists yet.
			int componentIndex = tabbedPane.indexOfTab(Messages.getString("FloorPlanConfigurationAction.1")); //$NON-NLS-1$

			if (componentIndex == -1) {
				view = new FloorPlanConfigurationView();
				tabbedPane.addTab(Messages.getString("FloorPlanConfigurationAction.1"), view); //$NON-NLS-1$
			}
			else {
				// Reuses the existing view, so repeated clicks keep a single tab along with its
				// state.
				view = (FloorPlanConfigurationView) tabbedPane.getComponentAt(componentIndex);
			}
			tabbedPane.setSelectedComponent(view);
		} catch (Exception e) {
			// Any failure, including a tab with this title that holds a different component type,
			// is shown to the user as a message instead of propagating.
			POSMessageDialog.showMessage(POSUtil.getBackOfficeWindow(), e.getMessage());
		}
	}

}
