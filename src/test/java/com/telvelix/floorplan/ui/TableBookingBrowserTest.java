/*
 * Drives the table booking browser against the database. Each test saves bookings through
 * TableBookingFormTest.book, shows the browser, works its status filter, search field, date range
 * and action buttons on the event thread, then checks the stored bookings and tables through the
 * DAOs rather than the list alone. Every dialog an action raises is answered by a reply future
 * registered before the button is clicked, so the answers are already waiting when the click opens
 * them.
 */
package com.telvelix.floorplan.ui;

import static com.telvelix.floorplan.ui.TableBookingFormTest.at;
import static com.telvelix.floorplan.ui.TableBookingFormTest.book;
import static com.telvelix.floorplan.ui.TableBookingFormTest.reply;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvelix.floorplan.FloorLayoutPluginImpl;
import com.telvelix.floorplan.TestSupport;
import com.telvelix.floorplan.ui.booking.DelaySelectionDialog;
import com.telvelix.model.BookingInfo;
import com.telvelix.model.Customer;
import com.telvelix.model.ShopTable;
import com.telvelix.model.TableStatus;
import com.telvelix.model.dao.BookingInfoDAO;
import com.telvelix.model.dao.CustomerDAO;
import com.telvelix.model.dao.ShopTableDAO;
import com.telvelix.swing.POSTextField;
import com.telvelix.swing.PosTable;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.time.DateUtils;
import org.jdesktop.swingx.JXDatePicker;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A dialog left unanswered would keep the test waiting, so each test is cut off after a minute; in
 * separate-thread mode the test body runs on its own thread, which the timeout can abandon.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class TableBookingBrowserTest {

	@BeforeEach
	void reset() throws Exception {
		// Every test starts from the state this TestSupport call sets up, so bookings and table
		// statuses saved by one test do not reach the next.
		TestSupport.resetAtTenWithDefaultFloor();
	}

	private static void onEdt(Runnable runnable) throws Exception {
		// Runs the work on the event dispatch thread and waits for it; anything thrown there comes
		// back wrapped in an InvocationTargetException and fails the test.
		SwingUtilities.invokeAndWait(runnable);
	}

	private static Customer customer(String firstName, String mobile) {
		Customer customer = TestSupport.saveCustomer(firstName, "Lee"); //$NON-NLS-1$
		// The customer is saved a second time once the mobile number is set, so the number is
		// stored and searching by phone can find it.
		customer.setMobileNo(mobile);
		CustomerDAO.getInstance().saveOrUpdate(customer);
		return customer;
	}

	private TableBookingBrowser showBrowser() throws Exception {
		// The browser is built on the test thread; only the frame is assembled and shown on the
		// event thread, and the method returns once that is done.
		TableBookingBrowser browser = new TableBookingBrowser();
		onEdt(() -> {
			JFrame frame = new JFrame();
			frame.add(browser);
			frame.setSize(1400, 700);
			frame.setVisible(true);
		});
		return browser;
	}

	/** The booking numbers listed. */
	private static List<Object> rows(TableBookingBrowser browser) {
		// Column 0 of the first PosTable holds the booking id, which is what assertRows and select
		// compare against.
		JTable table = TestSupport.findAll(browser, PosTable.class).get(0);
		List<Object> rows = new ArrayList<>();
		for (int row = 0; row < table.getRowCount(); row++) {
			rows.add(table.getValueAt(row, 0));
		}
		return rows;
	}

	private static void assertRows(TableBookingBrowser browser, BookingInfo... bookings) {
		// Compared as sets, so the row order does not matter; with no bookings passed, this
		// asserts that the list is empty.
		assertEquals(Stream.of(bookings).map(BookingInfo::getBookingId).collect(Collectors.toSet()), Set.copyOf(rows(browser)));
	}

	private static void select(TableBookingBrowser browser, BookingInfo booking) {
		// indexOf gives -1 for a booking that is not listed, and JTable rejects -1 as a row, so
		// selecting a missing booking fails the test.
		int row = rows(browser).indexOf(booking.getBookingId());
		TestSupport.findAll(browser, PosTable.class).get(0).setRowSelectionInterval(row, row);
	}

	/** Selects the booking's row and clicks the button, answering what it asks; gives the last text shown. */
	private static String act(TableBookingBrowser browser, BookingInfo booking, String button, String... replies) throws Exception {
		List<CompletableFuture<String>> answers = new ArrayList<>();
		// One reply per expected dialog, each registered before the click.
		for (String reply : replies) {
			answers.add(reply(reply));
		}
		onEdt(() -> {
			select(browser, booking);
			TestSupport.findButton(browser, button).doClick();
		});
		String shown = null;
		// Waits for every reply in turn; shown ends as the text of the last dialog, or null when
		// no replies were given.
		for (var answer : answers) {
			shown = TestSupport.await(answer);
		}
		return shown;
	}

	private static void assertTable(int number, TableStatus status, String bookingId) {
		// Reads the persisted table, so the check covers what the action saved, not what the
		// screen shows.
		ShopTable table = ShopTableDAO.getInstance().getByNumber(number);
		assertEquals(status, table.getTableStatus());
		assertEquals(bookingId, table.getCurrentBookingId());
	}

	@Test
	void posActionListsTodaysBookingsAndDelaySeatAndCancelChangeTheBookingAndItsTables() throws Exception {
		// Ann's booking is today on tables 3 and 4; the one below is tomorrow, so only Ann's is
		// expected in the list.
		BookingInfo today = book(0, 12, 13, "open", customer("Ann", "555"), 3, 4); //$NON-NLS-1$ //$NON-NLS-2$
		book(1, 12, 13, "open", null, 5); //$NON-NLS-1$
		// Posted with invokeLater, so the test thread does not wait for the first special-function
		// action to finish and can go on to wait for the browser it opens.
		SwingUtilities.invokeLater(() -> new FloorLayoutPluginImpl().getSpecialFunctionActions().get(0).actionPerformed(null));
		TableBookingBrowser browser = TestSupport.waitFor(TableBookingBrowser.class);
		assertRows(browser, today);

		// The delay dialog gets 30 min and OK; thenCompose registers the OK for the message that
		// follows only after the delay dialog has been answered.
		var delay = TestSupport.answer(DelaySelectionDialog.class, "OK", w -> TestSupport.findButton(w, "30 min").doClick()) //$NON-NLS-1$ //$NON-NLS-2$
				.thenCompose(w -> reply("OK")); //$NON-NLS-1$
		act(browser, today, "Delay"); //$NON-NLS-1$
		TestSupport.await(delay);
		BookingInfo stored = BookingInfoDAO.getInstance().get(today.getId());
		// Both ends move by the chosen 30 minutes: 12:00 becomes 12:30 and 13:00 becomes 13:30.
		assertEquals(DateUtils.addMinutes(at(0, 12), 30), stored.getFromDate());
		assertEquals(DateUtils.addMinutes(at(0, 13), 30), stored.getToDate());

		act(browser, today, "Seat", "Yes", "OK"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("seat", BookingInfoDAO.getInstance().get(today.getId()).getStatus()); //$NON-NLS-1$
		// The table's current booking id holds the entity id (getId), while the RES_NO property
		// holds the booking number (getBookingId).
		assertTable(3, TableStatus.Seat, today.getId());
		assertTable(4, TableStatus.Seat, today.getId());

		act(browser, today, "Cancel Booking", "Yes", "OK"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		stored = BookingInfoDAO.getInstance().get(today.getId());
		assertEquals("cancel", stored.getStatus()); //$NON-NLS-1$
		assertTrue(stored.isClosed());
		assertTable(3, TableStatus.Available, null);
		// Cancelling also clears the reservation number and customer properties from every table
		// the booking held, table 4 included.
		assertNull(ShopTableDAO.getInstance().getByNumber(4).getProperty("RES_NO")); //$NON-NLS-1$
		assertNull(ShopTableDAO.getInstance().getByNumber(4).getProperty("shop.table_customer.id")); //$NON-NLS-1$
	}

	@Test
	void statusFilterAndSearchByNameOrPhoneInTodayAndRange() throws Exception {
		// Both customers differ in name and mobile, so a search can match one and not the other.
		Customer ann = customer("Ann", "5551234"); //$NON-NLS-1$ //$NON-NLS-2$
		Customer bob = customer("Bob", "7770000"); //$NON-NLS-1$ //$NON-NLS-2$
		BookingInfo annToday = book(0, 12, 13, "open", ann, 3); //$NON-NLS-1$
		BookingInfo bobToday = book(0, 14, 15, "cancel", bob, 4); //$NON-NLS-1$
		BookingInfo bobTomorrow = book(1, 12, 13, "open", bob, 5); //$NON-NLS-1$
		TableBookingBrowser browser = showBrowser();
		JComboBox<?> status = TestSupport.findAll(browser, JComboBox.class).get(0);
		POSTextField search = TestSupport.findAll(browser, POSTextField.class).get(0);
		// The browser opens on today, and the cancelled booking is listed alongside the open one.
		assertRows(browser, annToday, bobToday);

		onEdt(() -> status.setSelectedItem("Cancel")); //$NON-NLS-1$
		assertRows(browser, bobToday);
		onEdt(() -> {
			status.setSelectedItem("All"); //$NON-NLS-1$
			// "ann" finds "Ann", so the name search ignores case; postActionEvent fires the
			// field's action listeners as pressing Enter would.
			search.setText("ann"); //$NON-NLS-1$
			search.postActionEvent();
		});
		assertRows(browser, annToday);
		onEdt(() -> {
			search.setText("zzz"); //$NON-NLS-1$
			search.postActionEvent();
		});
		assertRows(browser);

		onEdt(() -> {
			TestSupport.findButton(browser, "Today").doClick(); //$NON-NLS-1$
			List<JXDatePicker> range = TestSupport.findAll(browser, JXDatePicker.class);
			range.get(0).setDate(at(0, 0));
			range.get(1).setDate(at(1, 0));
			// "777" matches only Bob's mobile number 7770000, so Ann's booking drops out.
			search.setText("777"); //$NON-NLS-1$
			search.postActionEvent();
		});
		// bobTomorrow starts at noon on the day the second picker is set to at midnight, so the
		// range end takes in that whole day.
		assertRows(browser, bobToday, bobTomorrow);
		onEdt(() -> status.setSelectedItem("Open")); //$NON-NLS-1$
		// The Open filter drops Bob's cancelled booking and keeps the open one from tomorrow.
		assertRows(browser, bobTomorrow);
	}

	@Test
	void closingABookingFreesOnlyTheTablesStillLinkedToIt() throws Exception {
		BookingInfo lunch = book(0, 12, 13, "open", null, 3); //$NON-NLS-1$
		// Dinner shares table 3 with lunch and adds table 4.
		BookingInfo dinner = book(0, 19, 21, "open", null, 3, 4); //$NON-NLS-1$
		TableBookingBrowser browser = showBrowser();
		act(browser, lunch, "Seat", "Yes", "OK"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// By now table 3 is seated for lunch, so closing dinner as a no-show must leave it alone
		// and free only table 4.
		act(browser, dinner, "No Appear", "Yes", "OK"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTable(3, TableStatus.Seat, lunch.getId());
		// RES_NO on table 3 still holds lunch's booking number.
		assertEquals(lunch.getBookingId(), ShopTableDAO.getInstance().getByNumber(3).getProperty("RES_NO")); //$NON-NLS-1$
		assertTable(4, TableStatus.Available, null);
	}

	@Test
	void deleteAndDeleteAllRemoveOnlyClosedBookings() throws Exception {
		BookingInfo open = book(0, 11, 12, "open", null, 3); //$NON-NLS-1$
		// Of the three bookings, only the open one is left unclosed by book.
		BookingInfo canceled = book(0, 12, 13, "cancel", null, 4); //$NON-NLS-1$
		BookingInfo closed = book(0, 13, 14, "close", null, 5); //$NON-NLS-1$
		TableBookingBrowser browser = showBrowser();

		onEdt(() -> select(browser, open));
		// With an open booking selected, Delete is disabled.
		assertFalse(TestSupport.findButton(browser, "Delete").isEnabled()); //$NON-NLS-1$

		// Deleting one booking asks a single Yes and shows no further message.
		act(browser, canceled, "Delete", "Yes"); //$NON-NLS-1$ //$NON-NLS-2$
		assertRows(browser, open, closed);

		// Delete All Closed asks Yes and then reports the result, whose text must contain message
		// TableBookingBrowser.67.
		String shown = act(browser, closed, "Delete All Closed", "Yes", "OK"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		TableBookingFormTest.assertContains("TableBookingBrowser.67", shown); //$NON-NLS-1$
		assertRows(browser, open);
		// Only the open booking is left in the database as well as in the list.
		assertEquals(List.of(open.getBookingId()), BookingInfoDAO.getInstance().findAll().stream().map(BookingInfo::getBookingId).toList());
	}
}
