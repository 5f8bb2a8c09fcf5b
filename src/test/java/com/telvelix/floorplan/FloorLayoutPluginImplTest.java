/*
 * Checks two plugin features. The update address is the terminal's "plugin.update.url.floorplan"
 * property when set, and the built-in one when absent or empty. The About entry opens a dialog
 * whose text holds the plugin name and versions and says there is no licence.
 */
package com.telvelix.floorplan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvelix.bo.ui.BackOfficeWindow;
import com.telvelix.model.Terminal;
import com.telvelix.model.dao.TerminalDAO;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class FloorLayoutPluginImplTest {

	/**
	 * The expected default address used when the terminal has no usable setting.
	 */
	private static final String BUILT_IN_URL = "https://plugins.example/update/floorplan"; //$NON-NLS-1$

	private final FloorLayoutPluginImpl plugin = new FloorLayoutPluginImpl();

	@Test
	void updateUrlIsTheTerminalSettingOrTheBuiltInOne() throws Exception {
		TestSupport.resetDatabase();
		assertEquals(BUILT_IN_URL, plugin.getUpdateServerURL());
		Terminal terminal = TerminalDAO.getInstance().getTerminal();
		terminal.addProperty("plugin.update.url.floorplan", "https://updates.test/floorplan"); //$NON-NLS-1$ //$NON-NLS-2$
		TerminalDAO.getInstance().saveOrUpdate(terminal);
		assertEquals("https://updates.test/floorplan", plugin.getUpdateServerURL()); //$NON-NLS-1$
		terminal = TerminalDAO.getInstance().getTerminal();
		// An empty value counts as unset, so the default is returned again.
		terminal.addProperty("plugin.update.url.floorplan", ""); //$NON-NLS-1$ //$NON-NLS-2$
		TerminalDAO.getInstance().saveOrUpdate(terminal);
		assertEquals(BUILT_IN_URL, plugin.getUpdateServerURL());
	}

	@Test
	void aboutShowsNameVersionsAndNoLicence() throws Exception {
		BackOfficeWindow window = BackOfficeWindow.getInstance();
		JMenu menu = window.getFloorPlanMenu();
		SwingUtilities.invokeAndWait(() -> {
			// The menu is emptied so the single About item is the one counted and clicked.
			menu.removeAll();
			plugin.initAboutMenu(window, "owner@example.com"); //$NON-NLS-1$
		});
		assertEquals(1, menu.getItemCount());
		String[] text = new String[1];
		// The dialog's text is captured into the array before it is answered with OK.
		var ok = TestSupport.answer("OK", dialog -> text[0] = TestSupport.text(dialog)); //$NON-NLS-1$
		// invokeLater lets the test thread reach await while the click's dialog is open, instead
		// of waiting on the click.
		SwingUtilities.invokeLater(() -> menu.getItem(0).doClick());
		TestSupport.await(ok);
		for (String shown : new String[] { "Floorplan", "1.6.13", "1554", "400248573", "no licence" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			// The full dialog text is given as the failure message, so a missing value shows what
			// was shown instead.
			assertTrue(text[0].contains(shown), text[0]);
		}
	}
}
