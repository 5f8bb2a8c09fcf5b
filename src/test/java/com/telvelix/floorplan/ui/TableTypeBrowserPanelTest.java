/*
 * Tests maintenance of table types in two ways: the plugin's bean editor opened in a
 * BeanEditorDialog, and the back-office browser panel opened by ShowTableTypesBrowserAction.
 * Buttons are pressed through FloorConfigurationTest.click, which can answer a following dialog
 * with press(...) and returns text the tests search. Every check reads the stored names back from
 * ShopTableTypeDAO, sorted so that save order does not matter.
 */
package com.telvelix.floorplan.ui;

import static com.telvelix.floorplan.TestSupport.answer;
import static com.telvelix.floorplan.TestSupport.await;
import static com.telvelix.floorplan.TestSupport.findAll;
import static com.telvelix.floorplan.ui.FloorConfigurationTest.click;
import static com.telvelix.floorplan.ui.FloorConfigurationTest.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvelix.bo.ui.BackOfficeWindow;
import com.telvelix.floorplan.FloorLayoutPluginImpl;
import com.telvelix.floorplan.TestSupport;
import com.telvelix.floorplan.action.ShowTableTypesBrowserAction;
import com.telvelix.model.ShopTableType;
import com.telvelix.model.dao.ShopTableTypeDAO;
import com.telvelix.swing.FixedLengthTextField;
import com.telvelix.ui.dialog.BeanEditorDialog;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class TableTypeBrowserPanelTest {

	@BeforeEach
	void reset() throws Exception {
		// Each test starts on a reset database, so no table types exist at first.
		TestSupport.resetDatabase();
	}

	@Test
	void typeIsAddedEditedAndDeleted() throws Exception {
		// The first fixed-length field is taken as the type name and set before OK is pressed.
		var ok = answer(BeanEditorDialog.class, "OK", w -> findAll(w, FixedLengthTextField.class).get(0).setText("Window")); //$NON-NLS-1$ //$NON-NLS-2$
		new BeanEditorDialog(new FloorLayoutPluginImpl().getBeanEditor()).open();
		await(ok);
		assertEquals(List.of("Window"), names()); //$NON-NLS-1$

		TableTypeBrowserPanel panel = openPanel();
		// The panel lists the one type saved through the bean editor.
		assertEquals(1, list(panel).getModel().getSize());
		click(panel, "Add"); //$NON-NLS-1$
		// The first fixed-length field and the first text area are the name and the description.
		fill(panel, "Booth", "Quiet corner"); //$NON-NLS-1$ //$NON-NLS-2$
		click(panel, "Save"); //$NON-NLS-1$
		assertEquals(List.of("Booth", "Window"), names()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Quiet corner", type("Booth").getDescription()); //$NON-NLS-1$ //$NON-NLS-2$

		choose(panel, "Window"); //$NON-NLS-1$
		click(panel, "Edit"); //$NON-NLS-1$
		fill(panel, "Patio window", "By the patio"); //$NON-NLS-1$ //$NON-NLS-2$
		click(panel, "Save"); //$NON-NLS-1$
		assertEquals(List.of("Booth", "Patio window"), names()); //$NON-NLS-1$ //$NON-NLS-2$

		choose(panel, "Booth"); //$NON-NLS-1$
		// Delete is confirmed with Yes.
		click(panel, "Delete", press("Yes")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of("Patio window"), names()); //$NON-NLS-1$
		// The panel's list is refreshed to hold only the remaining type.
		assertEquals("Patio window", String.valueOf(list(panel).getModel().getElementAt(0))); //$NON-NLS-1$
		assertEquals(1, list(panel).getModel().getSize());
	}

	@Test
	void blankAndDuplicateNamesAreRefused() throws Exception {
		TableTypeBrowserPanel panel = openPanel();
		click(panel, "Add"); //$NON-NLS-1$
		fill(panel, "  ", "Nothing"); //$NON-NLS-1$ //$NON-NLS-2$
		// A name of spaces alone is refused as empty and nothing is stored.
		assertTrue(click(panel, "Save", press("OK")).contains("must not be empty")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(ShopTableTypeDAO.getInstance().findAll().isEmpty());

		// After the refusal the form is still in Add, so saving again with a name succeeds without
		// another Add.
		fill(panel, "Booth", ""); //$NON-NLS-1$ //$NON-NLS-2$
		click(panel, "Save"); //$NON-NLS-1$
		click(panel, "Add"); //$NON-NLS-1$
		fill(panel, "booth", ""); //$NON-NLS-1$ //$NON-NLS-2$
		// "booth" differs from "Booth" only in case and is still refused as in use, so the name
		// check ignores case.
		assertTrue(click(panel, "Save", press("OK")).contains("already in use")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(List.of("Booth"), names()); //$NON-NLS-1$
	}

	private static TableTypeBrowserPanel openPanel() throws Exception {
		BackOfficeWindow window = BackOfficeWindow.getInstance();
		SwingUtilities.invokeAndWait(() -> {
			// The window is shared across tests; clearing its tabs first makes the selected tab
			// the panel this action opens.
			window.getTabbedPane().removeAll();
			window.setVisible(true);
			new ShowTableTypesBrowserAction().execute();
		});
		// Read after invokeAndWait has returned, so the tab opened on the event thread is in
		// place.
		return (TableTypeBrowserPanel) window.getTabbedPane().getSelectedComponent();
	}

	private static JList<?> list(TableTypeBrowserPanel panel) {
		return findAll(panel, JList.class).get(0);
	}

	private static void choose(TableTypeBrowserPanel panel, String name) throws Exception {
		// setSelectedValue finds the row with equals against a freshly loaded instance, and true
		// scrolls to it.
		SwingUtilities.invokeAndWait(() -> list(panel).setSelectedValue(type(name), true));
	}

	private static void fill(TableTypeBrowserPanel panel, String name, String description) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			findAll(panel, FixedLengthTextField.class).get(0).setText(name);
			findAll(panel, JTextArea.class).get(0).setText(description);
		});
	}

	private static ShopTableType type(String name) {
		// Matches the name exactly and throws NoSuchElementException when no type has it.
		return ShopTableTypeDAO.getInstance().findAll().stream().filter(t -> t.getName().equals(name)).findFirst().get();
	}

	private static List<String> names() {
		return ShopTableTypeDAO.getInstance().findAll().stream().map(ShopTableType::getName).sorted().collect(Collectors.toList());
	}
}
