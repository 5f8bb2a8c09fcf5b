/*
 * Checks the booking status dialog that a click on a booked table opens in the table selector.
 * Setup books tables 3 and 4 for today and runs the booking status update, so those tables are
 * Booked. Cancel Booking then frees them, while Seat moves the booking to tables picked in a
 * selection dialog. Results are read back through the DAOs and through the selector's buttons.
 */
package com.telvelix.floorplan.ui;

import static com.telvelix.floorplan.ui.TableBookingFormTest.book;
import static com.telvelix.floorplan.ui.TableBookingFormTest.reply;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvelix.floorplan.FloorLayoutPluginImpl;
import com.telvelix.floorplan.TestSupport;
import com.telvelix.floorplan.dao.FloorplanDAO;
import com.telvelix.floorplan.ui.booking.BookingTableSelectionDialog;
import com.telvelix.main.Application;
import com.telvelix.model.BookingInfo;
import com.telvelix.model.OrderType;
import com.telvelix.model.ShopTable;
import com.telvelix.model.TableStatus;
import com.telvelix.model.dao.BookingInfoDAO;
import com.telvelix.model.dao.OrderTypeDAO;
import com.telvelix.model.dao.ShopTableDAO;
import com.telvelix.model.dao.UserDAO;
import com.telvelix.swing.ShopTableButton;

import java.awt.Container;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class StatusManagementDialogTest {

	private final JFrame frame = new JFrame();
	private FloorPlanView view;
	private BookingInfo booking;

	/** Today's booking of tables 3 and 4, running now, so that the job has booked its tables. */
	@BeforeEach
	void reset() throws Exception {
		TestSupport.resetAtTenWithDefaultFloor();
		booking = book(0, 10, 12, "open", TestSupport.saveCustomer("Ann", "Lee"), 3, 4); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// updateBookingStatus runs before the selector is shown, so the selector loads tables 3
		// and 4 as already Booked.
		FloorplanDAO.getInstance().updateBookingStatus();
		view = showSelector(frame);
	}

	/** The POS table selector for the order type that shows the tables, in the frame. */
	static FloorPlanView showSelector(JFrame frame) throws Exception {
		// Shared with ReservationPanelTest. It makes the first stored user current, then builds,
		// shows and refreshes the selector in one event-thread task.
		Application.getInstance().setCurrentUser(UserDAO.getInstance().findAll().get(0));
		FloorPlanView[] view = new FloorPlanView[1];
		SwingUtilities.invokeAndWait(() -> {
			view[0] = new FloorLayoutPluginImpl().createTableSelector();
			view[0].setHomeViewMode(true);
			frame.add(view[0]);
			frame.setSize(1500, 900);
			frame.setVisible(true);
			// Uses the first order type whose isShowTableSelection is true; get throws if there is
			// none.
			view[0].setOrderType(OrderTypeDAO.getInstance().findAll().stream().filter(OrderType::isShowTableSelection).findFirst().get());
			view[0].updateButtonsVisibility();
			view[0].refresh();
		});
		return view[0];
	}

	static ShopTableButton tableButton(Container floor, int number) {
		// Works on any container, including the pick dialog in the seat test; get throws if no
		// button has this id.
		return TestSupport.findAll(floor, ShopTableButton.class).stream().filter(button -> button.getId() == number).findFirst().get();
	}

	private static void assertTable(int number, TableStatus status, String bookingId) {
		ShopTable table = ShopTableDAO.getInstance().getByNumber(number);
		assertEquals(status, table.getTableStatus(), "table " + number); //$NON-NLS-1$
		// Compares the stored current booking id, where null means no booking holds the table.
		assertEquals(bookingId, table.getCurrentBookingId(), "table " + number); //$NON-NLS-1$
	}

	@Test
	void bookedTableOpensItsBookingAndCancelFreesTheTables() throws Exception {
		assertEquals(TableStatus.Booked, tableButton(view, 3).getShopTable().getTableStatus());
		// Both answers are registered before the click, since invokeAndWait returns only after the
		// modal status dialog and the Yes confirmation are closed.
		var cancel = TestSupport.answer(StatusManagementDialog.class, "<html><center>Cancel Booking</center></html>", null); //$NON-NLS-1$
		var yes = TestSupport.answer("Yes"); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> tableButton(view, 3).doClick());
		assertTrue(((StatusManagementDialog) TestSupport.await(cancel)).getTitle().endsWith(booking.getBookingId()));
		TestSupport.await(yes);

		// Cancel sets the status to "cancel" and closes the booking. It also frees tables 3 and 4,
		// removes the customer id property from table 4, and empties the booking list without a
		// refresh.
		BookingInfo stored = BookingInfoDAO.getInstance().get(booking.getId());
		assertEquals("cancel", stored.getStatus()); //$NON-NLS-1$
		assertTrue(stored.isClosed());
		assertTable(3, TableStatus.Available, null);
		assertTable(4, TableStatus.Available, null);
		assertNull(ShopTableDAO.getInstance().getByNumber(4).getProperty("shop.table_customer.id")); //$NON-NLS-1$
		assertEquals(TableStatus.Available, tableButton(view, 4).getShopTable().getTableStatus());
		assertTrue(TestSupport.findAll(view, FloorBookingView.class).isEmpty());
	}

	@Test
	void seatMovesTheBookingToTheTablesPickedOnTheFloor() throws Exception {
		var seat = TestSupport.answer(StatusManagementDialog.class, "Seat", null); //$NON-NLS-1$
		// The pick dialog starts with the booking's two tables, which are cleared so that tables 5
		// and 6 can be chosen instead.
		var pick = TestSupport.answer(BookingTableSelectionDialog.class, "OK", w -> { //$NON-NLS-1$
			assertEquals(2, ((BookingTableSelectionDialog) w).getPreviousTables().size());
			TestSupport.findButton(w, "Clear Selection").doClick(); //$NON-NLS-1$
			tableButton(w, 5).doClick();
			tableButton(w, 6).doClick();
		});
		// The question about more guests that follows the pick is answered No.
		var moreGuests = reply("No"); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> tableButton(view, 4).doClick());
		TestSupport.await(seat);
		TestSupport.await(pick);
		TestSupport.await(moreGuests);

		// Seat stores "5, 6" as the booked tables and sets 5 and 6 to Seat under this booking,
		// while tables 3 and 4 are freed and lose the customer id.
		BookingInfo stored = BookingInfoDAO.getInstance().get(booking.getId());
		assertEquals("seat", stored.getStatus()); //$NON-NLS-1$
		assertEquals("5, 6", stored.getBookedTableNumbers()); //$NON-NLS-1$
		assertTable(5, TableStatus.Seat, booking.getId());
		assertTable(6, TableStatus.Seat, booking.getId());
		assertTable(3, TableStatus.Available, null);
		assertTable(4, TableStatus.Available, null);
		assertNull(ShopTableDAO.getInstance().getByNumber(3).getProperty("shop.table_customer.id")); //$NON-NLS-1$
	}
}
