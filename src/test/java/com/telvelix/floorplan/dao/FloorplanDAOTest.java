/*
 * Checks three FloorplanDAO queries against a reset database. The first gives the bookings lying
 * within a date range and the second gives the bookings that are still open. The third marks the
 * given free tables of due bookings as booked. Bookings are saved with times in minutes relative
 * to now, and results are compared as sorted booking ids, so the order the DAO returns them in
 * does not matter.
 */
package com.telvelix.floorplan.dao;

import static com.telvelix.floorplan.TestSupport.saveBooking;
import static com.telvelix.floorplan.TestSupport.saveTable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.telvelix.floorplan.TestSupport;
import com.telvelix.model.BookingInfo;
import com.telvelix.model.ShopTable;
import com.telvelix.model.TableStatus;
import com.telvelix.model.dao.BookingInfoDAO;
import com.telvelix.model.dao.ShopTableDAO;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.hibernate.Session;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FloorplanDAOTest {

	private final FloorplanDAO dao = FloorplanDAO.getInstance();

	@BeforeEach
	void reset() throws Exception {
		TestSupport.resetDatabase();
	}

	@Test
	void bookedTablesAreBookingsWithinTheRange() throws Exception {
		// The range runs from now to the end of INSIDE, four hours ahead.
		Date start = new Date();
		Date end = saveBooking("INSIDE", "close", 60, 240, null).getToDate(); //$NON-NLS-1$ //$NON-NLS-2$
		// STARTS ends after the range, ENDS began before it and BEFORE is over, so only INSIDE is
		// expected back, even though its status is close.
		saveBooking("STARTS", "open", 60, 500, null); //$NON-NLS-1$ //$NON-NLS-2$
		saveBooking("ENDS", "open", -300, 120, null); //$NON-NLS-1$ //$NON-NLS-2$
		saveBooking("BEFORE", "open", -180, -60, null); //$NON-NLS-1$ //$NON-NLS-2$
		TestSupport.markDeleted(saveBooking("DELETED", "open", 60, 120, null)); //$NON-NLS-1$ //$NON-NLS-2$

		assertEquals(List.of("INSIDE"), bookingIds(dao.getBookedTables(start, end))); //$NON-NLS-1$
	}

	@Test
	void allOpenBookingsAreThoseNotClosedNorDeleted() throws Exception {
		saveBooking("OPEN", "open", 60, 120, null); //$NON-NLS-1$ //$NON-NLS-2$
		// SEAT is running and CLOSE is over; CLOSE is expected to drop out on its status alone,
		// with no closed flag set.
		saveBooking("SEAT", "seat", -60, 60, null); //$NON-NLS-1$ //$NON-NLS-2$
		saveBooking("CLOSE", "close", -120, -60, null); //$NON-NLS-1$ //$NON-NLS-2$
		// These two bookings carry their status as their id as well and also get the closed flag,
		// so both are expected to be left out.
		for (String status : List.of("cancel", "no appear")) { //$NON-NLS-1$ //$NON-NLS-2$
			BookingInfo closed = saveBooking(status, status, 60, 120, null);
			closed.setClosed(true);
			BookingInfoDAO.getInstance().update(closed);
		}
		TestSupport.markDeleted(saveBooking("DELETED", "open", 60, 120, null)); //$NON-NLS-1$ //$NON-NLS-2$

		// Only OPEN and SEAT are expected back.
		assertEquals(List.of("OPEN", "SEAT"), bookingIds(dao.getAllOpenBooking())); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	void urgentBookingInfoGoesOnlyOnTheGivenFreeTablesOfDueBookings() {
		// DUE starts in 15 minutes on tables 1 to 3, of which table 3 is serving; LATER, two hours
		// out, holds table 4.
		BookingInfo due = saveBooking("DUE", "open", 15, 90, TestSupport.saveCustomer("Ann", "Lee"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				saveTable(1, TableStatus.Available), saveTable(2, TableStatus.Available), saveTable(3, TableStatus.Serving));
		saveBooking("LATER", "open", 120, 180, null, saveTable(4, TableStatus.Available)); //$NON-NLS-1$ //$NON-NLS-2$

		try (Session session = dao.createNewSession()) {
			// Only tables 1, 3 and 4 are passed in, so table 2 is expected to stay free even
			// though DUE holds it; try-with-resources closes the session after the call.
			dao.setUrgentBookingInfoInTables(Set.of(table(1), table(3), table(4)), session);
		}

		ShopTable booked = table(1);
		assertEquals(TableStatus.Booked, booked.getTableStatus());
		assertEquals("DUE", booked.getProperty("RES_NO")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Ann Lee", booked.getCustomerName()); //$NON-NLS-1$
		assertEquals(due.getId(), booked.getCurrentBookingId());
		assertEquals(TableStatus.Available, table(2).getTableStatus());
		assertEquals(TableStatus.Serving, table(3).getTableStatus());
		assertNull(table(3).getProperty("RES_NO")); //$NON-NLS-1$
		assertEquals(TableStatus.Available, table(4).getTableStatus());
	}

	private static ShopTable table(int number) {
		return ShopTableDAO.getInstance().getByNumber(number);
	}

	private static List<String> bookingIds(List<BookingInfo> bookings) {
		// Sorting the ids makes the comparison independent of the order of the query results.
		return bookings.stream().map(BookingInfo::getBookingId).sorted().collect(Collectors.toList());
	}
}
