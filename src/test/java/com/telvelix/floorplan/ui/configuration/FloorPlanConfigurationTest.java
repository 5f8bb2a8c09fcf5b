/*
 * Tests the Floor Plan configuration view in the back-office window: table display settings saved
 * on the restaurant Store and shown on the table selector, the limits on font sizes, and the
 * maintenance of reservation shifts. open() replaces any earlier configuration tab and stores the
 * new view in the field the helpers search, so it must run before find, sizeFields, pickColour or
 * save. Colour choosers, confirmations and result messages are answered through TestSupport.answer
 * futures registered before the click that raises them, and settings are checked by reloading the
 * Store.
 */
package com.telvelix.floorplan.ui.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvelix.bo.ui.BackOfficeWindow;
import com.telvelix.floorplan.FloorLayoutPluginImpl;
import com.telvelix.floorplan.Messages;
import com.telvelix.floorplan.TestSupport;
import com.telvelix.floorplan.action.FloorPlanConfigurationAction;
import com.telvelix.floorplan.ui.FloorPlanView;
import com.telvelix.model.OrderType;
import com.telvelix.model.ReservationShift;
import com.telvelix.model.ShopTable;
import com.telvelix.model.Store;
import com.telvelix.model.dao.OrderTypeDAO;
import com.telvelix.model.dao.ReservationShiftDAO;
import com.telvelix.model.dao.ShopTableDAO;
import com.telvelix.model.dao.StoreDAO;
import com.telvelix.swing.IntegerTextField;
import com.telvelix.swing.ShopTableButton;

import java.awt.Color;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FloorPlanConfigurationTest {

	/**
	 * Set on the event thread by open and read by the test thread after invokeAndWait has
	 * returned.
	 */
	private FloorPlanConfigurationView view;

	@BeforeEach
	void reset() throws Exception {
		TestSupport.resetDatabase();
	}

	/** Configuration of the Floor Plan menu, opened afresh on the current database. */
	private void open() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			BackOfficeWindow window = BackOfficeWindow.getInstance();
			JTabbedPane tabs = window.getTabbedPane();
			// The window is shared between tests, so an earlier configuration tab is removed
			// first; otherwise findAll could return its old view first.
			int old = tabs.indexOfTab(Messages.getString("FloorPlanConfigurationAction.1")); //$NON-NLS-1$
			if (old >= 0) {
				tabs.removeTabAt(old);
			}
			new FloorPlanConfigurationAction().execute();
			window.setVisible(true);
			view = TestSupport.findAll(window, FloorPlanConfigurationView.class).get(0);
		});
	}

	@Test
	void settingsAreSavedOnTheStoreAndShownOnTheSelectorTables() throws Exception {
		// initialize raises a question, answered Yes, before the table numbered 1 is read below.
		var yes = TestSupport.answer("Yes"); //$NON-NLS-1$
		new FloorLayoutPluginImpl().initialize();
		TestSupport.await(yes);
		ShopTable window = ShopTableDAO.getInstance().getByNumber(1);
		window.setName("Window"); //$NON-NLS-1$
		ShopTableDAO.getInstance().update(window);
		Store before = StoreDAO.getRestaurant();
		Color free = new Color(20, 200, 40);
		Color servingText = new Color(250, 240, 10);

		open();
		onEdt(() -> {
			// Each doClick toggles its setting; the saved store must end with table names shown
			// and server names hidden.
			find("Show table name").doClick(); //$NON-NLS-1$
			find("Show server name").doClick(); //$NON-NLS-1$
			sizeFields().get(0).setText("14"); //$NON-NLS-1$
			sizeFields().get(1).setText("10"); //$NON-NLS-1$
		});
		// Free background and serving text are changed, and the colours beside them are checked
		// against the store saved before.
		pickColour(0, "Background", free); //$NON-NLS-1$
		pickColour(3, "Text", servingText); //$NON-NLS-1$
		assertEquals("The settings were saved.", save()); //$NON-NLS-1$

		Store store = StoreDAO.getRestaurant();
		assertTrue(store.isShowTableNameOnTable());
		assertFalse(store.isShowTableNumberOnTable());
		assertFalse(store.isShowServerNameOnTable());
		assertEquals(14, store.getTablePrimaryFontSize());
		assertEquals(10, store.getTableSecondaryFontSize());
		assertEquals(free, store.getTableFreeBGColor());
		// The foreground colour of the free row was not picked, so it keeps the value held before.
		assertEquals(before.getTableFreeForeColor(), store.getTableFreeForeColor());
		assertEquals(servingText, store.getTableServingForeColor());
		assertEquals(before.getTableServingBGColor(), store.getTableServingBGColor());

		// The selector is set to the first order type that shows table selection before it
		// refreshes.
		FloorPlanView selector = new FloorLayoutPluginImpl().createTableSelector();
		onEdt(() -> {
			selector.setOrderType(OrderTypeDAO.getInstance().findAll().stream().filter(OrderType::isShowTableSelection).findFirst().get());
			selector.refresh();
		});
		ShopTableButton button = TestSupport.findAll(selector, ShopTableButton.class).stream().filter(b -> b.getId() == 1).findFirst().get();
		// The button's HTML text carries the 14-pixel primary size and the name Window, and its
		// background is the new free colour.
		assertTrue(button.getText().contains("font-size:14px'>Window<"), button.getText()); //$NON-NLS-1$
		assertEquals(free, button.getBackground());
	}

	@Test
	void fontSizesOutsideEightToTwentyFourAreRefusedAndNothingIsWritten() throws Exception {
		open();
		onEdt(() -> find("Show token number").doClick()); //$NON-NLS-1$
		// 7 is below 8 and 25 above 24, while -1 gets a message of its own for negative sizes.
		String[][] refused = { { "7", "11" }, { "16", "25" }, { "16", "-1" } }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		for (String[] sizes : refused) {
			onEdt(() -> {
				sizeFields().get(0).setText(sizes[0]);
				sizeFields().get(1).setText(sizes[1]);
			});
			assertEquals(sizes[1].startsWith("-") ? "Font sizes must not be negative." : "Font sizes must be between 8 and 24.", save()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		Store store = StoreDAO.getRestaurant();
		// After every refusal the store still holds 16 and 11, and the token-number toggle was not
		// saved either.
		assertEquals(16, store.getTablePrimaryFontSize());
		assertEquals(11, store.getTableSecondaryFontSize());
		assertFalse(store.isShowTokenNumberOnTable());

		onEdt(() -> {
			sizeFields().get(0).setText("24"); //$NON-NLS-1$
			sizeFields().get(1).setText("8"); //$NON-NLS-1$
		});
		// Both bounds are accepted, 24 as the primary and 8 as the secondary size.
		assertEquals("The settings were saved.", save()); //$NON-NLS-1$
		assertEquals(24, StoreDAO.getRestaurant().getTablePrimaryFontSize());
		assertEquals(8, StoreDAO.getRestaurant().getTableSecondaryFontSize());
	}

	@Test
	void shiftsAreListedAddedEditedAndDeleted() throws Exception {
		ReservationShift breakfast = new ReservationShift();
		breakfast.setName("Breakfast"); //$NON-NLS-1$
		ReservationShiftDAO.getInstance().save(breakfast);
		open();
		// The second tab of the view holds the reservation configuration.
		onEdt(() -> TestSupport.findAll(view, JTabbedPane.class).get(0).setSelectedIndex(1));
		ReservationConfiguration reservation = TestSupport.findAll(view, ReservationConfiguration.class).get(0);
		JTable table = TestSupport.findAll(reservation, JTable.class).get(0);
		assertEquals("Breakfast", table.getValueAt(0, 0)); //$NON-NLS-1$

		// The first text field of the Add dialog gets the name before OK is pressed.
		var add = TestSupport.answer("OK", dialog -> TestSupport.findAll(dialog, JTextField.class).get(0).setText("Lunch")); //$NON-NLS-1$ //$NON-NLS-2$
		click(TestSupport.findButton(reservation, "Add")); //$NON-NLS-1$
		TestSupport.await(add);
		assertEquals("Lunch", table.getValueAt(1, 0)); //$NON-NLS-1$
		assertEquals(List.of("Breakfast", "Lunch"), shiftNames()); //$NON-NLS-1$ //$NON-NLS-2$

		onEdt(() -> table.setRowSelectionInterval(1, 1));
		var edit = TestSupport.answer("OK", dialog -> TestSupport.findAll(dialog, JTextField.class).get(0).setText("Late lunch")); //$NON-NLS-1$ //$NON-NLS-2$
		click(TestSupport.findButton(reservation, "Edit")); //$NON-NLS-1$
		TestSupport.await(edit);
		assertEquals("Late lunch", table.getValueAt(1, 0)); //$NON-NLS-1$
		assertEquals(List.of("Breakfast", "Late lunch"), shiftNames()); //$NON-NLS-1$ //$NON-NLS-2$

		// Row 1 is selected again each round; answering No keeps the shift and Yes deletes it.
		for (String answer : new String[] { "No", "Yes" }) { //$NON-NLS-1$ //$NON-NLS-2$
			onEdt(() -> table.setRowSelectionInterval(1, 1));
			var confirm = TestSupport.answer(answer);
			click(TestSupport.findButton(reservation, "Delete")); //$NON-NLS-1$
			TestSupport.await(confirm);
		}
		// Only Breakfast remains, both in the table and in the store.
		assertEquals(1, table.getRowCount());
		assertEquals(List.of("Breakfast"), shiftNames()); //$NON-NLS-1$
	}

	private AbstractButton find(String text) {
		return TestSupport.findButton(view, text);
	}

	private List<IntegerTextField> sizeFields() {
		return TestSupport.findAll(view, IntegerTextField.class);
	}

	/** Picks one colour of a status row (0 free .. 3 serving) in the colour chooser. */
	private void pickColour(int row, String which, Color colour) throws Exception {
		var ok = TestSupport.answer("OK", dialog -> { //$NON-NLS-1$
			TestSupport.findAll(dialog, JColorChooser.class).get(0).setColor(colour);
			TestSupport.findButton(dialog, which).doClick();
		});
		List<JButton> choose = TestSupport.findAll(view, JButton.class).stream().filter(b -> "Choose".equals(b.getText())).collect(Collectors.toList()); //$NON-NLS-1$
		click(choose.get(row));
		TestSupport.await(ok);
	}

	/** Clicks Save and gives the message it answers with. */
	private String save() throws Exception {
		String[] message = new String[1];
		// Reads the message of the first JOptionPane in the box; String.valueOf also copes with a
		// message that is not a String.
		var ok = TestSupport.answer("OK", box -> message[0] = String.valueOf(TestSupport.findAll(box, JOptionPane.class).get(0).getMessage())); //$NON-NLS-1$
		click(find("Save")); //$NON-NLS-1$
		TestSupport.await(ok);
		return message[0];
	}

	private static List<String> shiftNames() {
		return ReservationShiftDAO.getInstance().findAll().stream().map(ReservationShift::getName).collect(Collectors.toList());
	}

	private static void click(AbstractButton button) throws Exception {
		// The click runs on the event thread, and the test waits until it returns.
		SwingUtilities.invokeAndWait(button::doClick);
	}

	private static void onEdt(Runnable work) throws Exception {
		SwingUtilities.invokeAndWait(work);
	}
}
