/*
 * Checks the back-office setup of the plugin. It fills the floor plan menu with its entries in
 * order, and that menu is the last one in the menu bar. Clicking each of the first four entries
 * twice leaves exactly one tab per entry. With the "floorplan.foreTees" system property set, the
 * bookings entry is left out. All Swing work runs on the event thread through invokeAndWait.
 */
package com.telvelix.floorplan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.telvelix.bo.ui.BackOfficeWindow;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class BackOfficeMenuTest {

	@Test
	void floorPlanMenuHoldsItsEntriesAndEachOpensOneTab() throws Exception {
		TestSupport.resetDatabase();
		BackOfficeWindow window = BackOfficeWindow.getInstance();
		JMenu menu = window.getFloorPlanMenu();
		JTabbedPane tabs = window.getTabbedPane();
		SwingUtilities.invokeAndWait(() -> {
			// Menu and tabs are emptied first so only what this setup adds is counted.
			menu.removeAll();
			tabs.removeAll();
			new FloorLayoutPluginImpl().initBackoffice(window);
		});
		assertEquals(List.of("Floors", "Table Types", "Table Bookings", "Configuration", "About"), entries(menu)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		assertSame(menu, window.getBackOfficeMenuBar().getMenu(window.getBackOfficeMenuBar().getMenuCount() - 1));

		SwingUtilities.invokeAndWait(() -> {
			// A second round of clicks must reuse the open tabs, so four titles are expected, not
			// eight.
			for (int round = 0; round < 2; round++) {
				// Only the first four items are clicked; the fifth, About, opens no tab.
				for (int i = 0; i < 4; i++) {
					menu.getItem(i).doClick();
				}
			}
		});
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			titles.add(tabs.getTitleAt(i));
		}
		assertEquals(List.of("Floors", "Table Types", "Table Bookings", "Floor Plan Configuration"), titles); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		System.setProperty("floorplan.foreTees", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			SwingUtilities.invokeAndWait(() -> {
				menu.removeAll();
				new FloorLayoutPluginImpl().initBackoffice(window);
			});
			// Only the bookings entry disappears; the other four keep their order.
			assertEquals(List.of("Floors", "Table Types", "Configuration", "About"), entries(menu)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} finally {
			// Cleared in finally so other tests never run with the property set.
			System.clearProperty("floorplan.foreTees"); //$NON-NLS-1$
		}
	}

	private static List<String> entries(JMenu menu) {
		List<String> entries = new ArrayList<>();
		for (int i = 0; i < menu.getItemCount(); i++) {
			entries.add(menu.getItem(i).getText());
		}
		return entries;
	}
}
