/*
 * Drives the floor configuration view in the back office window through its real Swing components.
 * Each test resets the database, opens the view with ShowFloorsAction, then clicks buttons, types
 * into fields and sends mouse events on the event thread. Meanwhile TestSupport.answer threads
 * wait for the modal dialogs those actions open and answer them. The click helper pairs a button
 * press with the dialog answers it triggers and returns the text of the last dialog answered
 * through press, kept in a shared static field. After a save, floors and tables are read back
 * through the DAOs to check names, limits, sizes, positions, visibility and which tables stay on a
 * floor.
 */
package com.telvelix.floorplan.ui;

import static com.telvelix.floorplan.TestSupport.answer;
import static com.telvelix.floorplan.TestSupport.await;
import static com.telvelix.floorplan.TestSupport.findAll;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvelix.bo.ui.BackOfficeWindow;
import com.telvelix.floorplan.TestSupport;
import com.telvelix.floorplan.action.ShowFloorsAction;
import com.telvelix.floorplan.ui.FloorConfigurationFloorView.TableButton;
import com.telvelix.model.ShopFloor;
import com.telvelix.model.ShopTable;
import com.telvelix.model.TableStatus;
import com.telvelix.model.dao.ShopFloorDAO;
import com.telvelix.model.dao.ShopTableDAO;
import com.telvelix.swing.FixedLengthTextField;
import com.telvelix.swing.IntegerTextField;
import com.telvelix.swing.MultiSelectComboBox;
import com.telvelix.ui.dialog.BeanEditorDialog;
import com.telvelix.ui.forms.ShopTableSelectionDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FloorConfigurationTest {
	/**
	 * Written on the event thread by the press answer and read on the test thread by click;
	 * volatile so the test thread sees the latest text. Nothing clears it, so a click with no
	 * press answer returns whatever an earlier press stored.
	 */
	private static volatile String shown;

	@BeforeEach
	void reset() throws Exception {
		TestSupport.resetDatabase();
	}

	@Test
	void floorIsAddedGetsTablesAndIsReadBackAfterSave() throws Exception {
		// Table 9 is on no floor, so it is the table the picker offers when the empty floor is
		// clicked.
		TestSupport.saveTable(9, TableStatus.Available);
		FloorConfigurationView view = openFloors();
		// Add asks for the name in an input dialog; input fills its first text field and presses
		// OK.
		click(view, "Add", input("Patio")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Patio", ShopFloorDAO.getInstance().findAll().get(0).getName()); //$NON-NLS-1$

		// Clicking the empty floor pane opens a modal picker, so the click is queued with onEdt
		// instead of invokeAndWait; the test thread is then free to answer the picker, and only
		// afterwards waits for the click to end.
		var placing = onEdt(() -> mouse(floorPane(view), MouseEvent.MOUSE_CLICKED, 200, 150));
		// Selects the first table offered, table 9, and confirms it.
		await(answer("OK", w -> findAll(w, JList.class).get(0).setSelectedIndex(0))); //$NON-NLS-1$
		placing.get(30, TimeUnit.SECONDS);

		placing = onEdt(() -> mouse(floorPane(view), MouseEvent.MOUSE_CLICKED, 400, 300));
		// The second click chooses New Table instead, which opens a bean editor whose first two
		// integer fields get 10 and 4, read back later as table 10 with capacity 4; one more OK is
		// answered before the click is awaited.
		var newTable = answer("New Table"); //$NON-NLS-1$
		await(answer(BeanEditorDialog.class, "OK", w -> { //$NON-NLS-1$
			findAll(w, IntegerTextField.class).get(0).setText("10"); //$NON-NLS-1$
			findAll(w, IntegerTextField.class).get(1).setText("4"); //$NON-NLS-1$
		}));
		await(newTable);
		await(answer("OK")); //$NON-NLS-1$
		placing.get(30, TimeUnit.SECONDS);

		// Edit mode is switched on before table 9 is dragged by 100, 50; after the save the table
		// is expected at 280, 180.
		click(view, "Edit mode"); //$NON-NLS-1$
		drag(view, 9, 100, 50);
		// The name and the sort order are changed in the side panel; type also calls each field's
		// key listeners, as typing would.
		type(findAll(view, FixedLengthTextField.class).get(0), "Terrace"); //$NON-NLS-1$
		type(findAll(view, IntegerTextField.class).get(0), "2"); //$NON-NLS-1$
		MultiSelectComboBox<?> orderTypes = findAll(view, MultiSelectComboBox.class).get(0);
		// The second order type is selected on the event thread, and the saved floor is expected
		// to hold exactly that one.
		SwingUtilities.invokeAndWait(() -> orderTypes.setSelectedItem(orderTypes.getItemAt(1)));
		click(view, "Save"); //$NON-NLS-1$

		ShopFloor floor = ShopFloorDAO.getInstance().findAll().get(0);
		assertEquals("Terrace", floor.getName()); //$NON-NLS-1$
		assertEquals(2, floor.getSortOrder());
		assertEquals(List.of(orderTypes.getItemAt(1)), floor.getOrderTypes());
		assertEquals(100, floor.getBtnWidth());
		assertEquals(List.of(9, 10), tableIds(floor));
		ShopTable table = ShopTableDAO.getInstance().get(9);
		assertEquals(280, table.getX());
		assertEquals(180, table.getY());
		assertEquals(4, ShopTableDAO.getInstance().get(10).getCapacity());
	}

	@Test
	void floorNamesAreUniqueAndAtMostSixtyCharacters() throws Exception {
		saveFloor("Main"); //$NON-NLS-1$
		FloorConfigurationView view = openFloors();
		// Sixty-one characters is one over the limit, and " main " matches the saved Main once
		// spaces and case are set aside; each refusal shows a message answered with OK, whose text
		// click returns.
		assertTrue(click(view, "Add", input("x".repeat(61)), press("OK")).contains("60 characters")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(click(view, "Add", input(" main "), press("OK")).contains("already in use")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(1, ShopFloorDAO.getInstance().findAll().size());

		// Renaming the new floor Bar to MAIN in the side panel is expected to be refused as well,
		// so the saved names stay Bar and Main.
		click(view, "Add", input("Bar")); //$NON-NLS-1$ //$NON-NLS-2$
		type(findAll(view, FixedLengthTextField.class).get(0), "MAIN"); //$NON-NLS-1$
		click(view, "Save", press("OK")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of("Bar", "Main"), ShopFloorDAO.getInstance().findAll().stream().map(ShopFloor::getName).collect(Collectors.toList())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void buttonSizesLieBetweenThirtyAndThreeHundred() throws Exception {
		saveFloor("Main", TableStatus.Available); //$NON-NLS-1$
		FloorConfigurationView view = openFloors();
		// Indexes 1 and 2 are used as the button width and height fields; index 0 is the sort
		// order field, as the first test uses it.
		List<IntegerTextField> sizes = findAll(view, IntegerTextField.class);
		assertTrue(trySizes(view, sizes, "29", "100").contains("less than 30")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(trySizes(view, sizes, "100", "301").contains("more than 300")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Both refused saves leave the width at the 0 that saveFloor stored; 30 and 300 are then
		// accepted, so both bounds count as valid.
		assertEquals(0, ShopFloorDAO.getInstance().findAll().get(0).getBtnWidth());

		type(sizes.get(1), "30"); //$NON-NLS-1$
		type(sizes.get(2), "300"); //$NON-NLS-1$
		click(view, "Save"); //$NON-NLS-1$
		ShopFloor floor = ShopFloorDAO.getInstance().findAll().get(0);
		assertEquals(30, floor.getBtnWidth());
		assertEquals(300, floor.getBtnHeight());
	}

	@Test
	void floorWithBookedOrServingTableIsNotDeleted() throws Exception {
		ShopFloor floor = saveFloor("Main", TableStatus.Booked, TableStatus.Available); //$NON-NLS-1$
		FloorConfigurationView view = openFloors();
		for (TableStatus busy : List.of(TableStatus.Booked, TableStatus.Serving)) {
			// Table 1 is made busy in the database while the view is open; the delete is expected
			// to refuse, once for booked and once for serving.
			ShopTableDAO.getInstance().updateTableStatus(List.of(1), busy, null, false);
			assertTrue(click(view, "Delete", press("OK")).contains("cannot be deleted")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals(1, ShopFloorDAO.getInstance().findAll().size());
		}

		ShopTableDAO.getInstance().updateTableStatus(List.of(1), TableStatus.Available, null, false);
		// Once the table is free, the delete asks for confirmation; afterwards the floor is gone
		// and both its tables are left on no floor.
		click(view, "Delete", press("Yes")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(ShopFloorDAO.getInstance().findAll().isEmpty());
		assertEquals(2, ShopTableDAO.getInstance().getAllUnassigned().size());
		assertEquals(null, ShopFloorDAO.getInstance().get(floor.getId()));
	}

	@Test
	void removingTablesKeepsBookedAndServingOnes() throws Exception {
		// Table 1 is serving, 3 is booked, and 2 and 4 are free.
		saveFloor("Main", TableStatus.Serving, TableStatus.Available, TableStatus.Booked, TableStatus.Available); //$NON-NLS-1$
		FloorConfigurationView view = openFloors();
		// Tables 1 and 2 are selected and removed; only table 2 is expected to leave the view,
		// with a message that a busy table was kept.
		select(view, 1);
		select(view, 2);
		assertTrue(click(view, "Remove Selected", press("Yes"), press("OK")).contains("kept")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals(List.of(1, 3, 4), buttons(view).stream().map(b -> b.getTable().getId()).sorted().collect(Collectors.toList()));

		// Remove All then takes table 4 as well, but nothing reaches the database until Save;
		// afterwards 2 and 4 are expected on no floor.
		click(view, "Remove All", press("Yes"), press("OK")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		click(view, "Save"); //$NON-NLS-1$
		assertEquals(List.of(1, 3), tableIds(ShopFloorDAO.getInstance().findAll().get(0)));
		assertEquals(List.of(2, 4), ShopTableDAO.getInstance().getAllUnassigned().stream().map(ShopTable::getId).collect(Collectors.toList()));
	}

	@Test
	void removalIsCarriedOutOnlyWhenTheSwitchToAnotherFloorSavesIt() throws Exception {
		// Each round removes table 2 from Main's view, then switches to Terrace, which asks
		// whether to save; No is expected to drop the removal and Yes to carry it out. A drag of
		// Terrace's table 22 and a Save follow, and Main's tables are then read back.
		saveFloor("Main", TableStatus.Available, TableStatus.Available); //$NON-NLS-1$
		saveFloor("Terrace", 22, TableStatus.Available); //$NON-NLS-1$
		FloorConfigurationView view = openFloors();
		JList<?> floors = findAll(view, JList.class).get(0);
		for (String answer : List.of("No", "Yes")) { //$NON-NLS-1$ //$NON-NLS-2$
			// Each round starts back on Main.
			SwingUtilities.invokeAndWait(() -> floors.setSelectedIndex(0));
			select(view, 2);
			click(view, "Remove Selected", press("Yes")); //$NON-NLS-1$ //$NON-NLS-2$
			// Switching floors opens a modal question, so the selection is queued on the event
			// thread and answered from the test thread.
			var showing = onEdt(() -> floors.setSelectedIndex(1));
			await(answer(answer));
			showing.get(30, TimeUnit.SECONDS);
			click(view, "Edit mode"); //$NON-NLS-1$
			drag(view, 22, 10, 10);
			click(view, "Edit mode"); //$NON-NLS-1$
			click(view, "Save"); //$NON-NLS-1$
			assertEquals("No".equals(answer) ? List.of(1, 2) : List.of(1), tableIds(ShopFloorDAO.getInstance().findAll().get(0))); //$NON-NLS-1$
		}
	}

	@Test
	void tableIsHiddenAndShownOnAFloorWithNoTemplate() throws Exception {
		// A hidden table's button is expected in light grey, 192, 192, 192, with visible saved as
		// false; Show is expected to turn it black and save true.
		saveFloor("Main", 200, TableStatus.Available); //$NON-NLS-1$
		FloorConfigurationView view = openFloors();
		select(view, 200);
		click(view, "Hide"); //$NON-NLS-1$
		assertEquals(new Color(192, 192, 192), button(view, 200).getForeground());
		click(view, "Save"); //$NON-NLS-1$
		assertEquals("false", ShopTableDAO.getInstance().get(200).getProperty("visible")); //$NON-NLS-1$ //$NON-NLS-2$

		click(view, "Show"); //$NON-NLS-1$
		assertEquals(Color.BLACK, button(view, 200).getForeground());
		click(view, "Save"); //$NON-NLS-1$
		assertEquals("true", ShopTableDAO.getInstance().get(200).getProperty("visible")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void tablePickerOffersOnlyTablesOnNoFloor() throws Exception {
		saveFloor("Main", TableStatus.Available, TableStatus.Available); //$NON-NLS-1$
		saveFloor("Terrace"); //$NON-NLS-1$
		TestSupport.saveTable(9, TableStatus.Available);
		FloorConfigurationView view = openFloors();
		// Switches to Terrace, the second floor, before its empty pane is clicked.
		SwingUtilities.invokeAndWait(() -> findAll(view, JList.class).get(0).setSelectedIndex(1));

		List<Integer> offered = new ArrayList<>();
		var placing = onEdt(() -> mouse(floorPane(view), MouseEvent.MOUSE_CLICKED, 200, 150));
		// The picker's list is read inside the answer, on the event thread, before it is
		// cancelled; tables 1 and 2 are on Main, so only table 9 is expected.
		await(answer(ShopTableSelectionDialog.class, "Cancel", w -> { //$NON-NLS-1$
			ListModel<?> tables = findAll(w, JList.class).get(0).getModel();
			for (int i = 0; i < tables.getSize(); i++) {
				offered.add(((ShopTable) tables.getElementAt(i)).getId());
			}
		}));
		placing.get(30, TimeUnit.SECONDS);
		assertEquals(List.of(9), offered);
	}

	/**
	 * Types the width and height, saves, and returns the text of the error dialog answered with
	 * OK.
	 */
	private String trySizes(FloorConfigurationView view, List<IntegerTextField> sizes, String width, String height) throws Exception {
		type(sizes.get(1), width);
		type(sizes.get(2), height);
		return click(view, "Save", press("OK")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** A floor with tables numbered from 1 in the given statuses, 120 px apart. */
	static ShopFloor saveFloor(String name, TableStatus... statuses) {
		return saveFloor(name, 1, statuses);
	}

	/** As saveFloor(name, statuses), with tables numbered from the first number. */
	static ShopFloor saveFloor(String name, int firstNumber, TableStatus... statuses) {
		// Tables sit at y 40 and at x 20, 140, 260 and on, 120 apart; they are added to the floor
		// and saved along with it.
		ShopFloor floor = new ShopFloor();
		floor.setName(name);
		for (int i = 0; i < statuses.length; i++) {
			ShopTable table = new ShopTable(floor, 20 + 120 * i, 40, firstNumber + i);
			table.setTableStatus(statuses[i]);
			floor.addTotables(table);
		}
		ShopFloorDAO.getInstance().saveOrUpdate(floor);
		return floor;
	}

	static FloorConfigurationView openFloors() throws Exception {
		// The back office window is a single shared instance; clearing its tabs first means the
		// floors view added by the action is the selected tab that is returned.
		BackOfficeWindow window = BackOfficeWindow.getInstance();
		SwingUtilities.invokeAndWait(() -> {
			window.getTabbedPane().removeAll();
			window.setVisible(true);
			new ShowFloorsAction().execute();
			// Validating lays the view out; the lookup helpers only find buttons that are showing.
			window.validate();
		});
		return (FloorConfigurationView) window.getTabbedPane().getSelectedComponent();
	}

	/** Runs the work later on the event thread; the future ends with it. */
	static CompletableFuture<Void> onEdt(Runnable work) {
		// Unlike invokeAndWait this does not block the caller, which can then answer a modal
		// dialog the work opens; any throwable goes into the future, so the test fails when it
		// waits.
		CompletableFuture<Void> done = new CompletableFuture<>();
		SwingUtilities.invokeLater(() -> {
			try {
				work.run();
				done.complete(null);
			} catch (Throwable e) {
				done.completeExceptionally(e);
			}
		});
		return done;
	}

	/**
	 * Clicks the button on the event thread, answers the dialogs it opens one after another and
	 * waits for the click to end. Gives the text of the last dialog answered with press.
	 */
	@SafeVarargs
	static String click(Container container, String text, Supplier<CompletableFuture<Window>>... answers) throws Exception {
		AbstractButton button = TestSupport.findButton(container, text);
		// Each answer is started only after the one before it has finished, so answers must be
		// listed in the order their dialogs appear; a dialog that is not listed keeps the click
		// from ending, and click.get times out after 30 seconds.
		CompletableFuture<Void> click = onEdt(button::doClick);
		for (Supplier<CompletableFuture<Window>> answer : answers) {
			await(answer.get());
		}
		click.get(30, TimeUnit.SECONDS);
		return shown;
	}

	static Supplier<CompletableFuture<Window>> input(String text) {
		return () -> answer("OK", w -> findAll(w, JTextField.class).get(0).setText(text)); //$NON-NLS-1$
	}

	static Supplier<CompletableFuture<Window>> press(String text) {
		// Records the dialog's label texts before the button is pressed, so that click can return
		// them.
		return () -> answer(text, w -> shown = TestSupport.text(w));
	}

	static List<TableButton> buttons(Container view) {
		return findAll(view, TableButton.class);
	}

	static TableButton button(Container view, int table) {
		// Throws if no button in the view shows a table with that id.
		return buttons(view).stream().filter(b -> b.getTable().getId() == table).findFirst().get();
	}

	/** Clicks the table's button as the mouse does. */
	static void select(Container view, int table) throws Exception {
		TableButton button = button(view, table);
		SwingUtilities.invokeAndWait(() -> {
			// Pressed, released and clicked are sent in turn at the same point, as a real click
			// produces them.
			mouse(button, MouseEvent.MOUSE_PRESSED, 5, 5);
			mouse(button, MouseEvent.MOUSE_RELEASED, 5, 5);
			mouse(button, MouseEvent.MOUSE_CLICKED, 5, 5);
		});
	}

	/** Drags the table's button by dx, dy. */
	static void drag(Container view, int table, int dx, int dy) throws Exception {
		TableButton button = button(view, table);
		SwingUtilities.invokeAndWait(() -> {
			mouse(button, MouseEvent.MOUSE_PRESSED, 5, 5);
			// A single drag event goes straight from the press point to the end point, and the
			// release at that offset ends the move.
			mouse(button, MouseEvent.MOUSE_DRAGGED, 5 + dx, 5 + dy);
			mouse(button, MouseEvent.MOUSE_RELEASED, 5 + dx, 5 + dy);
		});
	}

	/** Puts the text in the field and tells its key listeners, as typing does. */
	static void type(JTextField field, String text) throws Exception {
		// One End-key release, handed to each key listener directly on the event thread instead of
		// through the event queue.
		KeyEvent key = new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_END, KeyEvent.CHAR_UNDEFINED);
		SwingUtilities.invokeAndWait(() -> {
			field.setText(text);
			for (KeyListener listener : field.getKeyListeners()) {
				listener.keyReleased(key);
			}
		});
	}

	static List<Integer> tableIds(ShopFloor floor) {
		return floor.getTables().stream().map(ShopTable::getId).sorted().collect(Collectors.toList());
	}

	static JLayeredPane floorPane(Container view) {
		return findAll(view, JLayeredPane.class).get(0);
	}

	/** Sends a left-button mouse event to the component on the calling thread. */
	static void mouse(Component component, int id, int x, int y) {
		// dispatchEvent runs the component's mouse handling before it returns, so a caller on the
		// event thread sees the result at once.
		component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}
}
