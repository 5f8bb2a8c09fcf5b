/*
 * Checks floor templates through the floor configuration view, using helpers from
 * FloorConfigurationTest. Saving a template stores each table's position under its number as "x,y"
 * and its visibility under "number.visible". Save As applies a template's values to the tables,
 * and Delete removes the template. Every test starts from a reset database.
 */
package com.telvelix.floorplan.ui;

import static com.telvelix.floorplan.TestSupport.findAll;
import static com.telvelix.floorplan.ui.FloorConfigurationTest.click;
import static com.telvelix.floorplan.ui.FloorConfigurationTest.drag;
import static com.telvelix.floorplan.ui.FloorConfigurationTest.input;
import static com.telvelix.floorplan.ui.FloorConfigurationTest.openFloors;
import static com.telvelix.floorplan.ui.FloorConfigurationTest.press;
import static com.telvelix.floorplan.ui.FloorConfigurationTest.saveFloor;
import static com.telvelix.floorplan.ui.FloorConfigurationTest.select;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvelix.floorplan.TestSupport;
import com.telvelix.model.ShopFloor;
import com.telvelix.model.ShopFloorTemplate;
import com.telvelix.model.ShopTable;
import com.telvelix.model.TableStatus;
import com.telvelix.model.dao.ShopFloorTemplateDAO;
import com.telvelix.model.dao.ShopTableDAO;

import java.awt.Container;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FloorTemplateTest {

	@BeforeEach
	void reset() throws Exception {
		TestSupport.resetDatabase();
	}

	@Test
	void templateIsSavedAppliedAndDeleted() throws Exception {
		// Table 1 of Main stands at 20, 40, as the "20,40" property of the first template shows.
		saveFloor("Main", TableStatus.Available, TableStatus.Available); //$NON-NLS-1$
		FloorConfigurationView view = openFloors();
		// The first template saved for a floor becomes its default; the second, Dinner, does not.
		click(view, "Save as Template", input("Lunch")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(template("Lunch").isDefaultFloor()); //$NON-NLS-1$
		assertEquals("20,40", template("Lunch").getProperty("1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		click(view, "Save as Template", input("Dinner")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(template("Dinner").isDefaultFloor()); //$NON-NLS-1$

		// moved while Dinner is shown: Dinner keeps the move, the floor the default layout
		click(view, "Edit mode"); //$NON-NLS-1$
		// Dragging table 1 by (100, 50) takes it from 20, 40 to 120, 90. Save writes this into
		// Dinner, while table 1 in the database keeps x 20.
		drag(view, 1, 100, 50);
		click(view, "Save"); //$NON-NLS-1$
		assertEquals("120,90", template("Dinner").getProperty("1")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(20, ShopTableDAO.getInstance().get(1).getX());

		// Save As applies the template being shown: Dinner becomes the default in place of Lunch,
		// and table 1 moves to 120, 90.
		click(view, "Save As"); //$NON-NLS-1$
		assertTrue(template("Dinner").isDefaultFloor()); //$NON-NLS-1$
		assertFalse(template("Lunch").isDefaultFloor()); //$NON-NLS-1$
		assertEquals(120, ShopTableDAO.getInstance().get(1).getX());
		assertEquals(90, ShopTableDAO.getInstance().get(1).getY());

		// Index 1 of the template list is picked and deleted from the template panel after a Yes
		// confirmation, which leaves only Dinner.
		chooseTemplate(view, 1);
		click(templatePanel(view), "Delete", press("Yes")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of("Dinner"), ShopFloorTemplateDAO.getInstance().findAll().stream().map(ShopFloorTemplate::getName).collect(Collectors.toList())); //$NON-NLS-1$
	}

	@Test
	void appliedTemplateSetsPositionsAndVisibility() throws Exception {
		// Table 2 is Booked. The Evening template moves table 1 to 300, 200, hides it, and names
		// no other table.
		ShopFloor floor = saveFloor("Main", TableStatus.Available, TableStatus.Booked, TableStatus.Available); //$NON-NLS-1$
		ShopFloorTemplate evening = new ShopFloorTemplate();
		evening.setName("Evening"); //$NON-NLS-1$
		evening.setFloor(floor);
		evening.addProperty("1", "300,200"); //$NON-NLS-1$ //$NON-NLS-2$
		evening.addProperty("1.visible", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		ShopFloorTemplateDAO.getInstance().save(evening);
		FloorConfigurationView view = openFloors();
		chooseTemplate(view, 0);
		// Save As applies Evening. Table 3, which the template does not name, keeps 260, 40 and
		// visible true.
		click(view, "Save As"); //$NON-NLS-1$

		ShopTable moved = ShopTableDAO.getInstance().get(1);
		assertEquals(List.of(300, 200, "false"), List.of(moved.getX(), moved.getY(), moved.getProperty("visible"))); //$NON-NLS-1$ //$NON-NLS-2$
		ShopTable kept = ShopTableDAO.getInstance().get(3);
		assertEquals(List.of(260, 40, "true"), List.of(kept.getX(), kept.getY(), kept.getProperty("visible"))); //$NON-NLS-1$ //$NON-NLS-2$

		select(view, 2);
		// Hiding the Booked table 2 is refused with a "cannot be hidden" message and writes no
		// 2.visible property.
		assertTrue(click(view, "Hide", press("OK")).contains("cannot be hidden")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(null, template("Evening").getProperty("2.visible")); //$NON-NLS-1$ //$NON-NLS-2$
		select(view, 2);
		select(view, 1);
		// Show on table 1 sets 1.visible to "true" in the template, and Save carries that onto the
		// table.
		click(view, "Show"); //$NON-NLS-1$
		assertEquals("true", template("Evening").getProperty("1.visible")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		click(view, "Save"); //$NON-NLS-1$
		assertEquals("true", ShopTableDAO.getInstance().get(1).getProperty("visible")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void aFloorWithNoTemplateNeitherTakesNorChangesAnotherFloorsTemplate() throws Exception {
		// Dinner belongs to Garden and is its default, yet holds a position for table 22, which is
		// then saved on Terrace.
		ShopFloorTemplate dinner = new ShopFloorTemplate();
		dinner.setName("Dinner"); //$NON-NLS-1$
		dinner.setFloor(saveFloor("Garden", TableStatus.Available)); //$NON-NLS-1$
		dinner.setDefaultFloor(true);
		// table 22 has moved from Garden to Terrace since Dinner was saved
		dinner.addProperty("22", "300,200"); //$NON-NLS-1$ //$NON-NLS-2$
		ShopFloorTemplateDAO.getInstance().save(dinner);
		saveFloor("Terrace", 22, TableStatus.Available); //$NON-NLS-1$
		FloorConfigurationView view = openFloors();
		// Index 1 of the first JList, the floor list, selects the second floor for editing.
		SwingUtilities.invokeAndWait(() -> findAll(view, JList.class).get(0).setSelectedIndex(1));
		click(view, "Edit mode"); //$NON-NLS-1$
		// Dragging table 22 by (100, 50) stores 120, 90 on the table, while Dinner's properties
		// stay exactly as they were saved.
		drag(view, 22, 100, 50);
		click(view, "Save"); //$NON-NLS-1$
		assertEquals(Map.of("22", "300,200"), template("Dinner").getProperties()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ShopTable stored = ShopTableDAO.getInstance().get(22);
		assertEquals(List.of(120, 90), List.of(stored.getX(), stored.getY()));
	}

	private static ShopFloorTemplate template(String name) {
		// get throws if no stored template has this name.
		return ShopFloorTemplateDAO.getInstance().findAll().stream().filter(t -> t.getName().equals(name)).findFirst().get();
	}

	private static JList<?> templateList(Container view) {
		// The template list is the view's second JList; the first lists the floors.
		return findAll(view, JList.class).get(1);
	}

	private static void chooseTemplate(Container view, int index) throws Exception {
		SwingUtilities.invokeAndWait(() -> templateList(view).setSelectedIndex(index));
	}

	private static Container templatePanel(Container view) {
		// The parent of the template list's scroll pane holds the template buttons, so Delete is
		// searched for there rather than across the whole view.
		return SwingUtilities.getAncestorOfClass(javax.swing.JScrollPane.class, templateList(view)).getParent();
	}
}
