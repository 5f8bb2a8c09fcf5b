/*
 * Tests the booking form's defaults and validation through its real Swing widgets, and supplies
 * the static helpers at, fill, book, reply, tableButton and assertContains that the browser test
 * also uses. fill sets the widgets as a user would, and updateModel is then called directly to run
 * validation. Any message or question it raises is answered through a reply future registered
 * beforehand, and the shown text is matched against the Messages text for a key rather than fixed
 * wording.
 */
package com.telvelix.floorplan.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvelix.floorplan.Messages;
import com.telvelix.floorplan.TestSupport;
import com.telvelix.model.BookingInfo;
import com.telvelix.model.Customer;
import com.telvelix.model.dao.BookingInfoDAO;
import com.telvelix.model.dao.ShopTableDAO;
import com.telvelix.swing.IntegerTextField;
import com.telvelix.swing.POSComboBox;
import com.telvelix.swing.POSToggleButton;
import com.telvelix.ui.dialog.BeanEditorDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.time.DateUtils;
import org.jdesktop.swingx.JXDatePicker;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A refusal or question left unanswered would keep updateModel waiting, so each test is cut off
 * after a minute.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class TableBookingFormTest {

	@BeforeEach
	void reset() throws Exception {
		TestSupport.resetAtTenWithDefaultFloor();
	}

	/** That many days from today at the given hour. */
	static Date at(int days, int hour) {
		// Truncates now to today's midnight, adds the days, then sets the hour; at(1, 12) is
		// tomorrow at 12:00 and at(0, 0) is today at midnight.
		return DateUtils.setHours(DateUtils.addDays(DateUtils.truncate(new Date(), Calendar.DATE), days), hour);
	}

	/** Fills in the range and the guest count and toggles the tables, as a user would. */
	static void fill(TableBookingForm form, int days, int fromHour, int toHour, int guests, int... tables) {
		for (JXDatePicker picker : TestSupport.findAll(form, JXDatePicker.class)) {
			// Every picker, start and end alike, gets the same day at midnight, so the booking
			// lies within one day.
			picker.setDate(at(days, 0));
		}
		List<POSComboBox> combos = TestSupport.findAll(form, POSComboBox.class);
		// Combo 0 is taken as the start hour and combo 2 as the end hour; the combo at index 1 is
		// left as it is.
		combos.get(0).setSelectedItem(fromHour);
		combos.get(2).setSelectedItem(toHour);
		// The first integer field holds the guest count.
		TestSupport.findAll(form, IntegerTextField.class).get(0).setText(String.valueOf(guests));
		for (int table : tables) {
			// doClick toggles, so on a form filled before, a table clicked again is turned off and
			// tables not listed keep their earlier state.
			tableButton(form, table).doClick();
		}
	}

	/** Saves a booking that many days from today between the given hours, on the given tables. */
	static BookingInfo book(int days, int fromHour, int toHour, String status, Customer customer, int... tables) {
		BookingInfo booking = new BookingInfo();
		// The booking number joins status, day offset and hour, so "open" with 0 and 12 gives
		// "open012"; two bookings with the same three values would get the same number.
		booking.setBookingId(status + days + fromHour);
		booking.setStatus(status);
		// Every status other than open or seat is saved closed, "cancel" and "close" included.
		booking.setClosed(!"open".equals(status) && !"seat".equals(status)); //$NON-NLS-1$ //$NON-NLS-2$
		booking.setFromDate(at(days, fromHour));
		booking.setToDate(at(days, toHour));
		// The guest count is always 2, whatever the tables hold.
		booking.setGuestCount(2);
		booking.setCustomer(customer);
		for (int table : tables) {
			booking.getTables().add(ShopTableDAO.getInstance().getByNumber(table));
		}
		BookingInfoDAO.getInstance().save(booking);
		return booking;
	}

	static AbstractButton tableButton(TableBookingForm form, int number) {
		// Picks the toggle by position, number 3 being index 2, so this relies on the form adding
		// one toggle per table in table-number order.
		return TestSupport.findAll(form, POSToggleButton.class).get(number - 1);
	}

	private static void onEdt(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}

	/** Answers the next message or question with that button; the future gives its text. */
	static CompletableFuture<String> reply(String button) {
		// The one-element array lets the callback, which reads the window's text before the button
		// is pressed, hand that text to thenApply.
		String[] shown = new String[1];
		return TestSupport.answer(button, w -> shown[0] = TestSupport.text(w)).thenApply(w -> shown[0]);
	}

	/** Saving is refused with the message of that key. */
	private static void assertRefused(TableBookingForm form, String key) throws Exception {
		// Registered before updateModel, which raises the refusal while it runs; updateModel must
		// then return false.
		var ok = reply("OK"); //$NON-NLS-1$
		assertFalse(form.updateModel());
		assertContains(key, TestSupport.await(ok));
	}

	/** The capacity question of that key is asked; the answer decides whether the booking passes. */
	private static void assertAsked(TableBookingForm form, String key, String answer) throws Exception {
		var asked = reply(answer);
		// Answering Yes must let the booking pass and No must refuse it.
		assertEquals("Yes".equals(answer), form.updateModel()); //$NON-NLS-1$
		assertContains(key, TestSupport.await(asked));
	}

	static void assertContains(String key, String shown) {
		// The failure message carries the whole shown text.
		assertTrue(shown.contains(Messages.getString(key)), shown);
	}

	@Test
	void validBookingIsSavedOpenWithItsTablesCustomerAndBookingId() throws Exception {
		Customer customer = TestSupport.saveCustomer("Ann", "Lee"); //$NON-NLS-1$ //$NON-NLS-2$
		TableBookingForm form = new TableBookingForm(new BookingInfo());
		// fill and setCustomer run in the callback, while the editor dialog is showing and before
		// OK is pressed.
		var ok = TestSupport.answer("OK", w -> { //$NON-NLS-1$
			fill(form, 1, 12, 14, 6, 5, 6);
			form.setCustomer(customer);
		});
		new BeanEditorDialog(form).open();
		TestSupport.await(ok);

		List<BookingInfo> bookings = BookingInfoDAO.getInstance().findAll();
		assertEquals(1, bookings.size());
		BookingInfo booking = bookings.get(0);
		assertEquals("open", booking.getStatus()); //$NON-NLS-1$
		// The booked tables are stored as their numbers joined by a comma and a space.
		assertEquals("5, 6", booking.getBookedTableNumbers()); //$NON-NLS-1$
		assertEquals(6, booking.getGuestCount());
		assertEquals("Ann Lee", booking.getCustomerName()); //$NON-NLS-1$
		assertEquals(at(1, 12), booking.getFromDate());
		assertEquals(at(1, 14), booking.getToDate());
		// year, calendar month and day of the booking's making, then four digits
		assertTrue(booking.getBookingId().matches(String.format("%1$ty%1$tm%1$td\\d{4}", new Date())), booking.getBookingId()); //$NON-NLS-1$
	}

	@Test
	void formOpenedBeforeMidnightProposesAStartInTheFirstHourOfTomorrow() throws Exception {
		// At 23:30 the proposed start rolls past midnight to 00:00 tomorrow; only table 3 is
		// clicked, so every other value is the form's default.
		TestSupport.setLocalTime(23, 30);
		TableBookingForm form = new TableBookingForm(new BookingInfo());
		onEdt(() -> tableButton(form, 3).doClick());
		assertTrue(form.updateModel());
		assertEquals(at(1, 0), ((BookingInfo) form.getBean()).getFromDate());
	}

	@Test
	void formOpenedBeforeElevenProposesAnEndAtMidnightOfTheNextDay() throws Exception {
		// At 22:30 the proposed start is 23:00 today and the end is one hour later, at tomorrow's
		// midnight.
		TestSupport.setLocalTime(22, 30);
		TableBookingForm form = new TableBookingForm(new BookingInfo());
		onEdt(() -> tableButton(form, 3).doClick());
		assertTrue(form.updateModel());
		BookingInfo booking = (BookingInfo) form.getBean();
		assertEquals(List.of(at(0, 23), at(1, 0)), List.of(booking.getFromDate(), booking.getToDate()));

		List<JXDatePicker> dates = TestSupport.findAll(form, JXDatePicker.class);
		onEdt(() -> {
			// Selecting a date in the month view and committing it acts as a choice in the
			// picker's popup.
			dates.get(0).getMonthView().setSelectionDate(at(2, 0));
			dates.get(0).getMonthView().commitSelection();
		});
		assertTrue(form.updateModel());
		// Moving the start date two days ahead moves the end along with it, to 23:00 on day 2 and
		// midnight of day 3.
		assertEquals(List.of(at(2, 23), at(3, 0)), List.of(booking.getFromDate(), booking.getToDate()));

		// With the start hour set to 20, the end comes back to day 2 with hour 21, an hour after
		// the start on the same day.
		onEdt(() -> TestSupport.findAll(form, POSComboBox.class).get(0).setSelectedItem(20));
		assertEquals(List.of(at(2, 0), 21), List.of(dates.get(1).getDate(), TestSupport.findAll(form, POSComboBox.class).get(2).getSelectedItem()));
	}

	@Test
	void startInThePastEndBeforeStartAndNoGuestsAreRefused() throws Exception {
		TableBookingForm form = new TableBookingForm(new BookingInfo());
		// Starting at 9:00 today is refused as a start in the past (TableBookingForm.31).
		onEdt(() -> fill(form, 0, 9, 11, 2, 3));
		assertRefused(form, "TableBookingForm.31"); //$NON-NLS-1$
		onEdt(() -> fill(form, 0, 13, 12, 2));
		assertRefused(form, "TableBookingForm.32"); //$NON-NLS-1$
		// An end equal to the start is refused like an end before it, so the end must be strictly
		// later.
		onEdt(() -> fill(form, 0, 12, 12, 2));
		assertRefused(form, "TableBookingForm.32"); //$NON-NLS-1$
		// No guests at all is refused with its own message.
		onEdt(() -> fill(form, 0, 12, 13, 0));
		assertRefused(form, "TableBookingForm.99"); //$NON-NLS-1$
		// No refused attempt stored anything.
		assertTrue(BookingInfoDAO.getInstance().findAll().isEmpty());
	}

	@Test
	void guestsBeyondTheCapacityNeedConfirmation() throws Exception {
		TableBookingForm form = new TableBookingForm(new BookingInfo());
		// Fifty-seven guests with no table chosen raise the first capacity question.
		onEdt(() -> fill(form, 1, 12, 13, 57));
		assertAsked(form, "TableBookingForm.100", "No"); //$NON-NLS-1$ //$NON-NLS-2$
		onEdt(() -> fill(form, 1, 12, 13, 5, 3));
		assertAsked(form, "TableBookingForm.102", "No"); //$NON-NLS-1$ //$NON-NLS-2$
		// Table 3 is still on from the previous fill, so this setup has tables 3 and 4 for one
		// guest.
		onEdt(() -> fill(form, 1, 12, 13, 1, 4));
		assertAsked(form, "TableBookingForm.104", "No"); //$NON-NLS-1$ //$NON-NLS-2$
		assertAsked(form, "TableBookingForm.104", "Yes"); //$NON-NLS-1$ //$NON-NLS-2$
		// Once accepted with Yes, the guest count of 1 is kept as entered.
		assertEquals(1, form.getBean().getGuestCount());
	}

	@Test
	void tableBookedByAnotherBookingInTheRangeIsRefused() throws Exception {
		// An open booking already holds table 3 from 12:00 to 14:00 tomorrow, overlapping the new
		// 13:00 to 14:00.
		book(1, 12, 14, "open", null, 3); //$NON-NLS-1$

		TableBookingForm form = new TableBookingForm(new BookingInfo());
		onEdt(() -> fill(form, 1, 13, 14, 2, 3));
		assertRefused(form, "TableBookingForm.97"); //$NON-NLS-1$
		// After a refresh the table clashing with the chosen range is disabled, while table 4
		// stays free.
		onEdt(form::doRefresh);
		assertFalse(tableButton(form, 3).isEnabled());
		assertTrue(tableButton(form, 4).isEnabled());

		onEdt(() -> {
			// A start at 14:00, when the other booking ends, does not clash, so the refresh
			// enables table 3 again and the booking passes with it.
			fill(form, 1, 14, 15, 2);
			form.doRefresh();
			tableButton(form, 3).doClick();
		});
		assertTrue(form.updateModel());
		assertEquals("3", form.getBean().getBookedTableNumbers()); //$NON-NLS-1$
	}
}
