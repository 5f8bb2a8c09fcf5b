/*
 * Back-office action that shows the table type browser in a single tab, creating the tab on first
 * use and reselecting it afterwards.
 */
package com.telvelix.floorplan.action;

import com.telvelix.actions.PosAction;
import com.telvelix.floorplan.Messages;
import com.telvelix.floorplan.ui.TableTypeBrowserPanel;
import com.telvelix.util.POSUtil;

import javax.swing.JTabbedPane;

public class ShowTableTypesBrowserAction extends PosAction {

	public ShowTableTypesBrowserAction() {
		super(Messages.getString("ShowTableTypesBrowserAction.0")); //$NON-NLS-1$
	}

	@Override
	public void execute() {

		JTabbedPane tabbedPane = POSUtil.getBackOfficeWindow().getTabbedPane();
		TableTypeBrowserPanel panel = null;

		// The tab is looked up by the same localized label used for the action name; -1 means it
		// is created and added now.
		int componentIndex = tabbedPane.indexOfTab(Messages.getString("ShowTableTypesBrowserAction.0")); //$NON-NLS-1$

		if (componentIndex == -1) {
			panel = new TableTypeBrowserPanel();
			tabbedPane.addTab(Messages.getString("ShowTableTypesBrowserAction.0"), panel); //$NON-NLS-1$
		}
		else {
			// No try block here, so an exception from the lookup or the cast passes to whoever
			// called execute.
			panel = (TableTypeBrowserPanel) tabbedPane.getComponentAt(componentIndex);
		}
		tabbedPane.setSelectedComponent(panel);
	}
}
