/*
 * Checks the booking list on the table selector: which bookings it shows, that clicking one opens
 * its status dialog, that New adds a booking, and that All Bookings opens a browser. Bookings are
 * made with TableBookingFormTest's helpers over a database reset by TestSupport.
 */
package com.telvelix.floorplan.ui;

import static com.telvelix.floorplan.ui.TableBookingFormTest.book;
import static com.telvelix.floorplan.ui.TableBookingFormTest.fill;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvelix.floorplan.TestSupport;
import com.telvelix.model.BookingInfo;
import com.telvelix.ui.dialog.BeanEditorDialog;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * Each test fails after 60 seconds and runs on a separate thread, so a test blocked on a window is
 * stopped.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ReservationPanelTest {

	/**
	 * JUnit builds a new instance for each test, so each test gets its own frame.
	 */
	private final JFrame frame = new JFrame();

	@BeforeEach
	void reset() throws Exception {
		TestSupport.resetAtTenWithDefaultFloor();
	}

	private static AbstractButton button(FloorPlanView view, String text) {
		// get throws if no button has exactly this text.
		return TestSupport.findAll(view, AbstractButton.class).stream().filter(button -> text.equals(button.getText())).findFirst().get();
	}

	@Test
	void panelListsTodaysOpenBookingsAndItsButtonsAddAndShowBookings() throws Exception {
		// Of the three bookings only the first is listed. The second has status "cancel", and the
		// third has 1 in place of 0 as its first argument.
		BookingInfo open = book(0, 12, 13, "open", TestSupport.saveCustomer("Ann", "Lee"), 3); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		book(0, 14, 15, "cancel", null, 4); //$NON-NLS-1$
		book(1, 12, 13, "open", null, 5); //$NON-NLS-1$
		FloorPlanView view = StatusManagementDialogTest.showSelector(frame);

		List<FloorBookingView> listed = TestSupport.findAll(view, FloorBookingView.class);
		assertEquals(1, listed.size());
		String shown = TestSupport.text(listed.get(0));
		assertTrue(shown.contains(open.getBookingId()) && shown.contains("Ann Lee") && shown.contains("Tables: 3"), shown); //$NON-NLS-1$ //$NON-NLS-2$

		// The answer is registered before the click, because the click runs in invokeAndWait and
		// so returns only after the dialog is closed.
		var status = TestSupport.answer(StatusManagementDialog.class, "Close", null); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> listed.get(0).dispatchEvent(new MouseEvent(listed.get(0), MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
		assertTrue(((StatusManagementDialog) TestSupport.await(status)).getTitle().endsWith(open.getBookingId()));

		// The form is filled with a further booking before OK is pressed, so the list grows to two
		// entries.
		var ok = TestSupport.answer(BeanEditorDialog.class, "OK", w -> fill(TestSupport.findAll(w, TableBookingForm.class).get(0), 0, 16, 17, 2, 6)); //$NON-NLS-1$
		SwingUtilities.invokeAndWait(() -> button(view, "New").doClick()); //$NON-NLS-1$
		TestSupport.await(ok);
		assertEquals(2, TestSupport.findAll(view, FloorBookingView.class).size());

		// Uses invokeLater because the browser stays open; waitFor returns the browser once it is
		// shown, and it is expected to hold three rows.
		SwingUtilities.invokeLater(() -> button(view, "All Bookings").doClick()); //$NON-NLS-1$
		TableBookingBrowser browser = TestSupport.waitFor(TableBookingBrowser.class);
		assertEquals(3, TestSupport.findAll(browser, JTable.class).get(0).getRowCount());
		SwingUtilities.invokeAndWait(() -> TestSupport.findButton(browser, "Close").doClick()); //$NON-NLS-1$
		assertFalse(browser.isShowing());
	}
}
