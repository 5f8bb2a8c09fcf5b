/*
 * Checks the job that books tables for reservations that are due. Each test starts from a freshly
 * reset database and saves tables, customers and bookings through TestSupport, with times in
 * minutes relative to now. It then runs either the cron job built by the plugin or
 * FloorplanDAO.updateBookingStatus directly, and reads the tables back by number. The first test
 * also listens on the shared MQTT client and expects one booking-refresh message after the job
 * runs. The second test sets up one booking per case, then checks what the first run wrote and
 * that a second run finds nothing left to change.
 */
package com.telvelix.floorplan.cronjob;

import static com.telvelix.floorplan.TestSupport.saveBooking;
import static com.telvelix.floorplan.TestSupport.saveCustomer;
import static com.telvelix.floorplan.TestSupport.saveTable;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.orocube.rest.service.mqtt.OroMqttClient;
import com.orocube.rest.service.mqtt.OroMqttDataListener;
import com.telvelix.floorplan.TestSupport;
import com.telvelix.floorplan.dao.FloorplanDAO;
import com.telvelix.model.BookingInfo;
import com.telvelix.model.CronJob;
import com.telvelix.model.Customer;
import com.telvelix.model.ShopTable;
import com.telvelix.model.TableStatus;
import com.telvelix.model.dao.BookingInfoDAO;
import com.telvelix.model.dao.ShopTableDAO;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ReservationStatusUpdateJobTest {

	/**
	 * Resetting before each test keeps table numbers and booking ids from an earlier test from
	 * clashing with the ones saved here; the reset also disposes any window left open.
	 */
	@BeforeEach
	void reset() throws Exception {
		TestSupport.resetDatabase();
	}

	@Test
	void dueBookingBooksItsFreeTableAndTheListenersAreTold() throws Exception {
		// Completed from the MQTT listener; the test waits on it for at most ten seconds at the
		// end, so a message that never arrives fails the test instead of hanging it.
		CompletableFuture<String> command = new CompletableFuture<>();
		// Only the booking-refresh callback records anything; the table-refresh callback is left
		// empty.
		OroMqttClient.getInstance().addDataListener(new OroMqttDataListener() {
			@Override
			public void refreshBookingRequestReceived(String topic, MqttMessage message) {
				command.complete(topic + " " + message); //$NON-NLS-1$
			}

			@Override
			public void refreshTablesRequestReceived(String topic, MqttMessage message) {
			}
		});
		// The booking starts 20 minutes from now and ends in two hours, and its one table is free,
		// so the job is expected to book that table for it.
		BookingInfo booking = saveBooking("R-1", "open", 20, 120, saveCustomer("Ann", "Lee"), saveTable(3, TableStatus.Available)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		CronJob job = new ReservationStatusUpdateJobPlugin().convertToActualCronJob();
		assertEquals("reservation-status-update", job.getJobId()); //$NON-NLS-1$
		// The job is run once, with a null argument.
		job.execute(null);

		// The table is read back by number through the DAO after the run.
		ShopTable table = ShopTableDAO.getInstance().getByNumber(3);
		assertEquals(TableStatus.Booked, table.getTableStatus());
		// The reservation number is expected in the table's RES_NO property, and the booking's own
		// id in currentBookingId.
		assertEquals("R-1", table.getProperty("RES_NO")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Ann Lee", table.getCustomerName()); //$NON-NLS-1$
		assertEquals(booking.getId(), table.getCurrentBookingId());
		// The listener joins topic and message with a space, so this expects topic MQTT-COMMAND
		// with payload 1.
		assertEquals("MQTT-COMMAND 1", command.get(10, TimeUnit.SECONDS)); //$NON-NLS-1$
	}

	@Test
	void onlyFreeTablesOfDueOpenBookingsAreBookedAndHeldTablesGetTheCustomerName() throws Exception {
		FloorplanDAO dao = FloorplanDAO.getInstance();
		// With no bookings saved there is nothing to change, and the method is expected to report
		// false.
		assertFalse(dao.updateBookingStatus());

		Customer ann = saveCustomer("Ann", "Lee"); //$NON-NLS-1$ //$NON-NLS-2$
		// RUNNING began 30 minutes ago and is still on; LATER starts in two hours and OVER ended
		// an hour ago, and neither of those two is expected to book its table.
		saveBooking("RUNNING", "open", -30, 60, ann, saveTable(1, TableStatus.Available)); //$NON-NLS-1$ //$NON-NLS-2$
		saveBooking("LATER", "open", 120, 180, ann, saveTable(2, TableStatus.Available)); //$NON-NLS-1$ //$NON-NLS-2$
		saveBooking("OVER", "open", -180, -60, ann, saveTable(3, TableStatus.Available)); //$NON-NLS-1$ //$NON-NLS-2$
		// CLOSED gets the closed flag through the DAO and DELETED is marked deleted in SQL; both
		// start in ten minutes, so only those flags keep tables 4 and 5 free.
		BookingInfo closed = saveBooking("CLOSED", "open", 10, 60, ann, saveTable(4, TableStatus.Available)); //$NON-NLS-1$ //$NON-NLS-2$
		closed.setClosed(true);
		BookingInfoDAO.getInstance().update(closed);
		TestSupport.markDeleted(saveBooking("DELETED", "open", 10, 60, ann, saveTable(5, TableStatus.Available))); //$NON-NLS-1$ //$NON-NLS-2$
		// Table 6 is serving and must keep that status and get no customer name; NOBODY has no
		// customer, so table 7 is booked with a null name.
		saveBooking("SERVING", "open", 10, 60, ann, saveTable(6, TableStatus.Serving)); //$NON-NLS-1$ //$NON-NLS-2$
		saveBooking("NOBODY", "open", 10, 60, null, saveTable(7, TableStatus.Available)); //$NON-NLS-1$ //$NON-NLS-2$
		// Table 8 is already booked for HELD and carries a stale name; the run should only rewrite
		// the name to Ann Lee and leave RES_NO unset.
		ShopTable held = saveTable(8, TableStatus.Booked);
		held.setCurrentBookingId(saveBooking("HELD", "open", -10, 60, ann, held).getId()); //$NON-NLS-1$ //$NON-NLS-2$
		held.setCustomerName("Old Name"); //$NON-NLS-1$
		ShopTableDAO.getInstance().update(held);

		assertTrue(dao.updateBookingStatus());

		ShopTable running = table(1, TableStatus.Booked, "RUNNING"); //$NON-NLS-1$
		assertEquals("Ann Lee", running.getCustomerName()); //$NON-NLS-1$
		assertEquals(ann.getId(), running.getProperty("shop.table_customer.id")); //$NON-NLS-1$
		// Tables 2 to 5 stand for the later, finished, closed and deleted bookings; none of them
		// may get a current booking id.
		for (int number = 2; number <= 5; number++) {
			assertNull(table(number, TableStatus.Available, null).getCurrentBookingId());
		}
		assertNull(table(6, TableStatus.Serving, null).getCustomerName());
		assertNull(table(7, TableStatus.Booked, "NOBODY").getCustomerName()); //$NON-NLS-1$
		assertEquals("Ann Lee", table(8, TableStatus.Booked, null).getCustomerName()); //$NON-NLS-1$

		// everything is as the due bookings want it: nothing to write
		assertFalse(dao.updateBookingStatus());
	}

	/**
	 * Reads the table by number and checks its status and RES_NO together, putting the table
	 * number into each failure message.
	 */
	private static ShopTable table(int number, TableStatus status, String reservationNumber) {
		ShopTable table = ShopTableDAO.getInstance().getByNumber(number);
		assertEquals(status, table.getTableStatus(), "table " + number); //$NON-NLS-1$
		assertEquals(reservationNumber, table.getProperty("RES_NO"), "table " + number); //$NON-NLS-1$ //$NON-NLS-2$
		return table;
	}
}
