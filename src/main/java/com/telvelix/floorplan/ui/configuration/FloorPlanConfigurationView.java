/*
 * A tabbed container with two tabs: the general floor plan display settings and the reservation
 * settings. Each tab is a separate view that builds and loads its own content when it is
 * constructed here.
 */
package com.telvelix.floorplan.ui.configuration;

import com.telvelix.floorplan.Messages;
import com.telvelix.swing.TransparentPanel;

import java.awt.BorderLayout;

import javax.swing.JTabbedPane;

public class FloorPlanConfigurationView extends TransparentPanel {

	public FloorPlanConfigurationView() {
		buildContent();
	}

	private void buildContent() {
		setLayout(new BorderLayout());

		JTabbedPane configTabbedPane = new JTabbedPane();

		configTabbedPane.addTab(Messages.getString("FloorPlanConfigurationView.0"), new GeneralConfigurationView()); //$NON-NLS-1$
		configTabbedPane.addTab(Messages.getString("ReservationConfiguration.0"), new ReservationConfiguration()); //$NON-NLS-1$

		add(configTabbedPane, BorderLayout.CENTER);
	}
}
