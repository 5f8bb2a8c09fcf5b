/*
 * Drives the floor plan table selector in a real window over a freshly reset database, clicking
 * table buttons and mode buttons as a cashier would, then checking table status and tickets
 * through the DAOs and through the buttons' own state. Every Swing call runs on the event thread:
 * through onEdt, or through answering when the click opens a modal window that TestSupport must
 * answer. Each test starts from the default floor in home view mode, shown for the DINE IN order
 * type, and the frame is disposed after it.
 */
package com.telvelix.floorplan.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvelix.POSConstants;
import com.telvelix.floorplan.FloorLayoutPluginImpl;
import com.telvelix.floorplan.Messages;
import com.telvelix.floorplan.TestSupport;
import com.telvelix.main.Application;
import com.telvelix.model.ImageResource;
import com.telvelix.model.OrderType;
import com.telvelix.model.ShopFloor;
import com.telvelix.model.ShopTableStatus;
import com.telvelix.model.TableStatus;
import com.telvelix.model.Ticket;
import com.telvelix.model.dao.ImageResourceDAO;
import com.telvelix.model.dao.OrderTypeDAO;
import com.telvelix.model.dao.ShopFloorDAO;
import com.telvelix.model.dao.ShopTableDAO;
import com.telvelix.model.dao.ShopTableStatusDAO;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.model.dao.UserDAO;
import com.telvelix.swing.ImageComponent;
import com.telvelix.swing.IntegerTextField;
import com.telvelix.swing.ShopTableButton;
import com.telvelix.ui.tableselection.BarTabSelectionView;
import com.telvelix.ui.views.order.OrderView;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FloorPlanViewTest {

	/**
	 * Built on the event thread in open and replaced in orderTypeChoosesTheFloorsOrTheBarTabView;
	 * the helpers always search whichever view is current.
	 */
	private FloorPlanView view;
	private JFrame frame;

	@BeforeEach
	void open() throws Exception {
		TestSupport.resetDatabase();
		Application.getInstance().setCurrentUser(UserDAO.getInstance().findAll().get(0));
		// The database is reset and the default floor created before the selector exists, so the
		// refresh at the end of setup loads that floor's tables.
		new FloorLayoutPluginImpl().createDefaultFloor();
		// Construction, display and the first refresh all happen in one invokeAndWait, so the
		// frame is showing DINE IN tables before any test method runs.
		SwingUtilities.invokeAndWait(() -> {
			view = new FloorLayoutPluginImpl().createTableSelector();
			view.setHomeViewMode(true);
			frame = new JFrame();
			frame.add(view);
			frame.setSize(1500, 900);
			frame.setVisible(true);
			showOrderType("DINE IN"); //$NON-NLS-1$
		});
	}

	@AfterEach
	void close() throws Exception {
		// Disposes on the event thread and waits for it, so the next test's setup does not overlap
		// with the closing window.
		SwingUtilities.invokeAndWait(frame::dispose);
	}

	@Test
	void clickOnFreeTableStartsTicketAndReleaseFreesIt() throws Exception {
		// A click on an Available table in normal mode makes table 1 Serving, with a new ticket
		// whose table numbers are exactly [1].
		click(1);
		ShopTableStatus status = ShopTableStatusDAO.getInstance().get(1);
		assertEquals(TableStatus.Serving, status.getTableStatus());
		assertEquals(List.of(1), TicketDAO.getInstance().get(status.getTicketId()).getTableNumbers());
		// refresh runs before the button's ShopTable is read, so that the button reflects the
		// stored status.
		onEdt(view::refresh);
		assertEquals(TableStatus.Serving, table(1).getShopTable().getTableStatus());

		// In Release mode, a click on a Serving table asks for confirmation. Answering Yes frees
		// the table and clears its ticket id, and the button shows Available with no further
		// refresh.
		onEdt(() -> TestSupport.findButton(view, "Release").doClick()); //$NON-NLS-1$
		assertTrue(clickAnswering(1, "Yes").contains(Messages.getString("FloorView.28"))); //$NON-NLS-1$ //$NON-NLS-2$
		status = ShopTableStatusDAO.getInstance().get(1);
		assertEquals(TableStatus.Available, status.getTableStatus());
		assertNull(status.getTicketId());
		assertEquals(TableStatus.Available, table(1).getShopTable().getTableStatus());
	}

	@Test
	void groupRefusesBookedTableAndPutsOneTicketOnTheOthers() throws Exception {
		// Table 2 is booked in the database and refresh picks this up, so Group mode sees table 2
		// as Booked and refuses it with the FloorView.2 message.
		ShopTableDAO.getInstance().updateTableStatus(List.of(2), TableStatus.Booked, null, false);
		onEdt(view::refresh);
		onEdt(() -> TestSupport.findButton(view, "Group").doClick()); //$NON-NLS-1$
		String refused = clickAnswering(2, "OK"); //$NON-NLS-1$
		assertTrue(refused.contains(Messages.getString("FloorView.2")), refused);
		// Table 2 was refused, so no table is chosen yet; saving the group then shows the
		// FloorView.39 message instead of creating a ticket.
		String empty = answering(() -> TestSupport.findButton(view, POSConstants.SAVE_BUTTON_TEXT).doClick(), "OK"); //$NON-NLS-1$
		assertTrue(empty.contains(Messages.getString("FloorView.39")), empty);
		// Tables 3 and 4 are chosen and saved. Both get the same ticket and both turn Serving, and
		// the ticket lists [3, 4] once sorted. The refused table 2 stays Booked with no ticket.
		click(3);
		click(4);
		onEdt(() -> TestSupport.findButton(view, POSConstants.SAVE_BUTTON_TEXT).doClick());

		String ticketId = ShopTableStatusDAO.getInstance().get(3).getTicketId();
		assertNotNull(ticketId);
		assertEquals(ticketId, ShopTableStatusDAO.getInstance().get(4).getTicketId());
		assertEquals(TableStatus.Serving, ShopTableStatusDAO.getInstance().get(4).getTableStatus());
		assertEquals(List.of(3, 4), TicketDAO.getInstance().get(ticketId).getTableNumbers().stream().sorted().toList());
		assertEquals(TableStatus.Booked, ShopTableStatusDAO.getInstance().get(2).getTableStatus());
		assertNull(ShopTableStatusDAO.getInstance().get(2).getTicketId());
	}

	@Test
	void modesOnServingTableReachTheirActionWithItsTicket() throws Exception {
		// Table 1 is made Serving first and its ticket id is read, so each mode below can be
		// checked to reach that same ticket.
		click(1);
		onEdt(view::refresh);
		String ticketId = ShopTableStatusDAO.getInstance().get(1).getTicketId();

		// Hold/Fire on table 1 opens two messages in turn, each answered with OK. The first must
		// name the ticket, and afterwards the ticket no longer needs a kitchen print.
		onEdt(() -> TestSupport.findButton(view, "Hold/Fire").doClick()); //$NON-NLS-1$
		String sent = clickAnswering(1, "OK"); //$NON-NLS-1$
		TestSupport.await(TestSupport.answer("OK")); //$NON-NLS-1$
		assertTrue(sent.contains("ticket " + ticketId), sent); //$NON-NLS-1$
		assertFalse(TicketDAO.getInstance().get(ticketId).needsKitchenPrint());
		// Each pair holds a mode button and the button that closes the window that mode opens on
		// table 1; the window text must name the ticket.
		for (String[] mode : new String[][] { { "Guest Check", "Close" }, { "Split", "OK" }, { "Settle", "OK" }, { "Reorder", "OK" } }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			onEdt(() -> TestSupport.findButton(view, mode[0]).doClick());
			String shown = clickAnswering(1, mode[1]);
			// Matching "icket " accepts both "Ticket " and "ticket " before the id.
			assertTrue(shown.contains("icket " + ticketId), mode[0] + ": " + shown); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Settle on table 5, which has no ticket, is refused with the FloorView.23 message.
		onEdt(() -> TestSupport.findButton(view, "Settle").doClick()); //$NON-NLS-1$
		assertTrue(clickAnswering(5, "OK").contains(Messages.getString("FloorView.23"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void bookingModeShowsGuestsAndRearrangeMovesTablesAndResizesTheImage() throws Exception {
		// A 400 by 300 PNG is stored and made the floor's background, which gives the resize drag
		// below a known starting width.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png); //$NON-NLS-1$
		ImageResource image = new ImageResource();
		image.setImageData(png.toByteArray());
		ImageResourceDAO.getInstance().save(image);
		ShopFloor floor = ShopFloorDAO.getInstance().findAll().get(0);
		floor.setImageId(image.getId());
		ShopFloorDAO.getInstance().saveOrUpdate(floor);
		// Table 1 gets a ticket with 2 guests. Table 2 stays free so its label can be checked to
		// show no guest count.
		click(1);
		guests(2);
		onEdt(view::refresh);

		// Booking Mode followed by Guest Bill puts the guest count on the label of the serving
		// table only.
		onEdt(() -> TestSupport.findButton(view, "Booking Mode").doClick()); //$NON-NLS-1$
		onEdt(() -> TestSupport.findButton(view, "Guest Bill").doClick()); //$NON-NLS-1$
		assertTrue(table(1).getText().contains("Guests: 2")); //$NON-NLS-1$
		assertFalse(table(2).getText().contains("Guests")); //$NON-NLS-1$

		// In Rearrange mode a click on table 2 must not start a ticket, which the Available status
		// confirms.
		onEdt(() -> TestSupport.findButton(view, "Rearrange").doClick()); //$NON-NLS-1$
		click(2);
		assertEquals(TableStatus.Available, ShopTableStatusDAO.getInstance().get(2).getTableStatus());
		// All four mouse events run in one event-thread task. Table 2 is pressed at (10, 10) and
		// dragged to (60, 40), a move of 50 by 30. The background is then entered at x 395, near
		// its 400 pixel right edge, and dragged to 415, so its width grows by 20 to the 420
		// checked below.
		onEdt(() -> {
			mouse(table(2), MouseEvent.MOUSE_PRESSED, 10, 10);
			mouse(table(2), MouseEvent.MOUSE_DRAGGED, 60, 40);
			ImageComponent background = TestSupport.findAll(view, ImageComponent.class).get(0);
			mouse(background, MouseEvent.MOUSE_MOVED, 395, 100);
			mouse(background, MouseEvent.MOUSE_DRAGGED, 415, 100);
		});
		assertEquals(420, ShopFloorDAO.getInstance().get(floor.getId()).getFloorSize().width);

		// Back in Normal Mode the guest counts are gone, table 2 keeps the place the drag gave it,
		// and a click on it starts a ticket again.
		onEdt(() -> TestSupport.findButton(view, "Normal Mode").doClick()); //$NON-NLS-1$
		onEdt(view::refresh);
		assertFalse(table(1).getText().contains("Guests")); //$NON-NLS-1$
		assertEquals(new Point(211, 42), table(2).getLocation());
		click(2);
		assertEquals(TableStatus.Serving, ShopTableStatusDAO.getInstance().get(2).getTableStatus());
	}

	@Test
	void bookingModeShowsEachTicketOnceAndTheTimesAndGuestsOfItsTables() throws Exception {
		// Builds four tickets: table 1 with 2 guests, table 2 with 4 guests, one group ticket on
		// tables 3 to 5 with 3 guests, and a second ticket that is saved directly and also put on
		// table 2.
		click(1);
		guests(2);
		click(2);
		guests(4);
		onEdt(() -> TestSupport.findButton(view, "Group").doClick()); //$NON-NLS-1$
		for (int number = 3; number <= 5; number++) {
			click(number);
		}
		onEdt(() -> TestSupport.findButton(view, POSConstants.SAVE_BUTTON_TEXT).doClick());
		guests(3);
		Ticket second = new Ticket();
		second.setCreateDate(new Date());
		TicketDAO.getInstance().save(second);
		ShopTableDAO.getInstance().updateTableStatus(List.of(2), TableStatus.Serving, second, true);
		onEdt(view::refresh);
		click(3);

		onEdt(() -> TestSupport.findButton(view, "Booking Mode").doClick()); //$NON-NLS-1$
		// First Open shows an hh:mm time on each serving table, 1 to 5, and none on the free table
		// 6.
		onEdt(() -> TestSupport.findButton(view, "First Open").doClick()); //$NON-NLS-1$
		for (int number = 1; number <= 6; number++) {
			assertEquals(number <= 5, table(number).getText().matches(".*\\d\\d:\\d\\d.*"), table(number).getText()); //$NON-NLS-1$
		}
		// Guest Bill must still show 4 on table 2, even though a second ticket now sits on it, and
		// 3 on each table of the group.
		onEdt(() -> TestSupport.findButton(view, "Guest Bill").doClick()); //$NON-NLS-1$
		List<String> guests = new ArrayList<>();
		for (int number = 1; number <= 5; number++) {
			// The regex keeps only the digits after "Guests: ", so a label holding "Guests: 3"
			// gives "3".
			guests.add(table(number).getText().replaceAll(".*Guests: (\\d+).*", "$1")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		assertEquals(List.of("2", "4", "3", "3", "3"), guests); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		// Four rows means each ticket is listed once, although the group ticket covers three
		// tables and table 2 carries two tickets.
		assertEquals(4, ticketListRows());

		// Under BAR TAB the same list has no rows.
		onEdt(() -> showOrderType("BAR TAB")); //$NON-NLS-1$
		onEdt(() -> TestSupport.findButton(view, "Booking Mode").doClick()); //$NON-NLS-1$
		assertEquals(0, ticketListRows());
	}

	/** Opens the ticket list and gives its number of rows. */
	private int ticketListRows() throws Exception {
		// A one-element array lets the lambda that runs on the list window store the row count for
		// this method to return.
		int[] rows = new int[1];
		// The answer is set up before the button is clicked, so the list window's first table is
		// read and the window closed with Close as soon as it opens.
		var answer = TestSupport.answer("Close", window -> rows[0] = TestSupport.findAll(window, JTable.class).get(0).getRowCount()); //$NON-NLS-1$
		onEdt(() -> TestSupport.findButton(view, "Ticket List").doClick()); //$NON-NLS-1$
		TestSupport.await(answer);
		return rows[0];
	}

	/** Enters the number of guests in the order view, as the cashier does. */
	private static void guests(int count) throws Exception {
		onEdt(() -> {
			// Takes the first IntegerTextField of the order view singleton. postActionEvent fires
			// its action listeners as pressing Enter would, which commits the count.
			IntegerTextField field = TestSupport.findAll(OrderView.getInstance(), IntegerTextField.class).get(0);
			field.setText(String.valueOf(count));
			field.postActionEvent();
		});
	}

	private static void mouse(Component component, int id, int x, int y) {
		// Builds a left-button event with a click count of 1 at (x, y) relative to the component,
		// and dispatches it straight to the component; every call site already runs on the event
		// thread.
		component.dispatchEvent(new MouseEvent(component, id, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	void tableChangedElsewhereIsRefusedUntilRefresh() throws Exception {
		// Table 5 is booked in the database without refreshing the view, and the click on it is
		// refused with the FloorView.14 message.
		ShopTableDAO.getInstance().updateTableStatus(List.of(5), TableStatus.Booked, null, false);
		String refused = clickAnswering(5, "OK"); //$NON-NLS-1$
		assertTrue(refused.contains(Messages.getString("FloorView.14")), refused);
		ShopTableDAO.getInstance().updateTableStatus(List.of(5), TableStatus.Available, null, false);
		// After table 5 is freed again, the Refresh button reloads the view, and a click then
		// makes table 5 Serving.
		onEdt(() -> TestSupport.findButton(view, POSConstants.REFRESH).doClick());
		click(5);
		assertEquals(TableStatus.Serving, ShopTableStatusDAO.getInstance().get(5).getTableStatus());
	}

	@Test
	void orderTypeChoosesTheFloorsOrTheBarTabView() throws Exception {
		// Patio is linked to DINE IN, and a TAKE OUT type is added that no floor names.
		ShopFloor patio = new ShopFloor();
		patio.setName("Patio"); //$NON-NLS-1$
		patio.getOrderTypes().add(orderType("DINE IN")); //$NON-NLS-1$
		ShopFloorDAO.getInstance().save(patio);
		OrderTypeDAO.getInstance().save(new OrderType("TAKE OUT", true, false, false)); //$NON-NLS-1$
		// A new FloorPlanView replaces the old one after Patio and TAKE OUT are saved, and
		// validate lays it out before the refresh.
		SwingUtilities.invokeAndWait(() -> {
			frame.getContentPane().removeAll();
			view = new FloorPlanView();
			frame.add(view);
			frame.validate();
			view.refresh();
		});

		// DINE IN shows only its linked Patio, while TAKE OUT shows Main Floor and then Patio.
		assertEquals(List.of("Patio"), tabs("DINE IN")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(List.of("Main Floor", "Patio"), tabs("TAKE OUT")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// BAR TAB puts a BarTabSelectionView in the selected tab and shows a Bar Tab button but no
		// Group button.
		tabs("BAR TAB"); //$NON-NLS-1$
		JTabbedPane pane = TestSupport.findAll(view, MultiFloorTabPane.class).get(0);
		assertInstanceOf(BarTabSelectionView.class, pane.getSelectedComponent());
		assertNotNull(TestSupport.findButton(view, "Bar Tab")); //$NON-NLS-1$
		assertNull(TestSupport.findButton(view, "Group")); //$NON-NLS-1$
	}

	private List<String> tabs(String orderTypeName) throws Exception {
		// Switches the order type, then reads the titles of the view's first MultiFloorTabPane in
		// tab order.
		onEdt(() -> showOrderType(orderTypeName));
		MultiFloorTabPane pane = TestSupport.findAll(view, MultiFloorTabPane.class).get(0);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < pane.getTabCount(); i++) {
			titles.add(pane.getTitleAt(i));
		}
		return titles;
	}

	private void showOrderType(String name) {
		// Runs on the event thread. The order type is set before the button visibility is updated
		// and the view refreshed for that type.
		view.setOrderType(orderType(name));
		view.updateButtonsVisibility();
		view.refresh();
	}

	private static OrderType orderType(String name) {
		// get throws NoSuchElementException if no stored order type has exactly this name.
		return OrderTypeDAO.getInstance().findAll().stream().filter(type -> type.getName().equals(name)).findFirst().get();
	}

	private ShopTableButton table(int number) {
		// Matches each button's id against the table number; get throws if no such button is on
		// the floor being shown.
		return TestSupport.findAll(view, ShopTableButton.class).stream().filter(button -> button.getId() == number).findFirst().get();
	}

	private void click(int number) throws Exception {
		onEdt(() -> table(number).doClick());
	}

	private String clickAnswering(int number, String buttonText) throws Exception {
		return answering(() -> table(number).doClick(), buttonText);
	}

	/** Runs the action on the event thread, answers the window it opens and gives that window's text. */
	private static String answering(Runnable action, String buttonText) throws Exception {
		String[] text = new String[1];
		var answer = TestSupport.answer(buttonText, window -> text[0] = TestSupport.text(window));
		// invokeLater rather than invokeAndWait lets this thread reach await while the action may
		// still be blocked in the modal window it opened.
		SwingUtilities.invokeLater(action);
		TestSupport.await(answer);
		// The empty task waits until the event thread has handled the events queued so far, so
		// whatever the action does after its window closes is done before the text is returned.
		onEdt(() -> {
		});
		return text[0];
	}

	private static void onEdt(Runnable action) throws Exception {
		// Blocks until the action has run on the event thread; an exception the action throws
		// comes back wrapped in InvocationTargetException.
		SwingUtilities.invokeAndWait(action);
	}
}
