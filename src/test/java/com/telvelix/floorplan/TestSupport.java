package com.telvelix.floorplan;

import com.telvelix.main.Application;
import com.telvelix.model.BookingInfo;
import com.telvelix.model.Customer;
import com.telvelix.model.ShopTable;
import com.telvelix.model.TableStatus;
import com.telvelix.model.dao.BookingInfoDAO;
import com.telvelix.model.dao.CustomerDAO;
import com.telvelix.model.dao.DatabaseSetup;
import com.telvelix.model.dao.ShopTableDAO;
import com.telvelix.model.dao.UserDAO;
import com.telvelix.model.util.DataProvider;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Test helpers: a fresh in-memory database with the host's first rows, and a driver that answers
 * the modal dialogs a job opens, as a user would.
 */
public final class TestSupport {

	private static final String URL = "jdbc:h2:mem:floorplan-test;DB_CLOSE_DELAY=-1"; //$NON-NLS-1$

	static {
		System.setProperty("floorplan.db.url", URL); //$NON-NLS-1$
	}

	private TestSupport() {
	}

	/**
	 * Closes every window, so that an earlier test leaves no dialog behind for the next, puts the
	 * clock back in its own time zone, empties every table and writes the rows a new host has.
	 */
	public static void resetDatabase() throws Exception {
		TimeZone.setDefault(null);
		SwingUtilities.invokeAndWait(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
		DatabaseSetup.open();
		try (Connection connection = DriverManager.getConnection(URL, "sa", ""); Statement statement = connection.createStatement()) {
			List<String> tables = new ArrayList<>();
			try (ResultSet rs = statement.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'PUBLIC'")) { //$NON-NLS-1$
				while (rs.next()) {
					tables.add(rs.getString(1));
				}
			}
			statement.execute("SET REFERENTIAL_INTEGRITY FALSE"); //$NON-NLS-1$
			for (String table : tables) {
				statement.execute("TRUNCATE TABLE \"" + table + "\""); //$NON-NLS-1$ //$NON-NLS-2$
			}
			statement.execute("SET REFERENTIAL_INTEGRITY TRUE"); //$NON-NLS-1$
		}
		DatabaseSetup.seed();
		DataProvider.get().refreshStore();
	}

	/**
	 * Waits on another thread for a showing window that holds a button with the given text, lets
	 * the action fill the window in, then clicks the button. The future ends with the window.
	 */
	public static CompletableFuture<Window> answer(String buttonText, Consumer<Window> action) {
		return answer(Window.class, buttonText, action);
	}

	/** As answer(buttonText, action), for a window of the given type only. */
	public static CompletableFuture<Window> answer(Class<? extends Window> type, String buttonText, Consumer<Window> action) {
		return CompletableFuture.supplyAsync(() -> {
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end) {
				for (Window window : Window.getWindows()) {
					AbstractButton button = window.isShowing() && type.isInstance(window) ? findButton(window, buttonText) : null;
					if (button != null) {
						try {
							SwingUtilities.invokeAndWait(() -> {
								if (action != null) {
									action.accept(window);
								}
								button.doClick();
							});
						} catch (Exception e) {
							throw new IllegalStateException(e);
						}
						return window;
					}
				}
				sleep(50);
			}
			throw new IllegalStateException("no window with button " + buttonText); //$NON-NLS-1$
		});
	}

	public static CompletableFuture<Window> answer(String buttonText) {
		return answer(buttonText, null);
	}

	public static <T> T await(CompletableFuture<T> future) throws Exception {
		return future.get(30, TimeUnit.SECONDS);
	}

	public static AbstractButton findButton(Container container, String text) {
		for (Component component : container.getComponents()) {
			if (component instanceof AbstractButton && component.isShowing() && text.equalsIgnoreCase(((AbstractButton) component).getText())) {
				return (AbstractButton) component;
			}
			if (component instanceof Container) {
				AbstractButton found = findButton((Container) component, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Component> List<T> findAll(Container container, Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add((T) component);
			}
			if (component instanceof Container) {
				found.addAll(findAll((Container) component, type));
			}
		}
		return found;
	}

	/** The texts of the labels in the container, one a line. */
	public static String text(Container container) {
		StringBuilder text = new StringBuilder();
		for (JLabel label : findAll(container, JLabel.class)) {
			text.append(label.getText()).append('\n');
		}
		return text.toString();
	}

	/** Saves a table with this number, on no floor, in the given status. */
	public static ShopTable saveTable(int number, TableStatus status) {
		ShopTable table = new ShopTable(null, 10, 10, number);
		table.setTableStatus(status);
		ShopTableDAO.getInstance().save(table);
		return table;
	}

	public static Customer saveCustomer(String firstName, String lastName) {
		Customer customer = new Customer();
		customer.setFirstName(firstName);
		customer.setLastName(lastName);
		CustomerDAO.getInstance().save(customer);
		return customer;
	}

	/** Saves a booking running from and to the given minutes from now. */
	public static BookingInfo saveBooking(String bookingId, String status, int fromMinutes, int toMinutes, Customer customer, ShopTable... tables) {
		BookingInfo booking = new BookingInfo();
		booking.setBookingId(bookingId);
		booking.setStatus(status);
		booking.setFromDate(DateUtils.addMinutes(new Date(), fromMinutes));
		booking.setToDate(DateUtils.addMinutes(new Date(), toMinutes));
		booking.setCustomer(customer);
		booking.setTables(new ArrayList<>(Arrays.asList(tables)));
		BookingInfoDAO.getInstance().save(booking);
		return booking;
	}

	/** Marks a booking deleted, as the host does (the entity has no setter for it). */
	public static void markDeleted(BookingInfo booking) throws Exception {
		try (Connection connection = DriverManager.getConnection(URL, "sa", ""); //$NON-NLS-1$ //$NON-NLS-2$
				PreparedStatement statement = connection.prepareStatement("UPDATE BOOKINGINFO SET DELETED = TRUE WHERE ID = ?")) { //$NON-NLS-1$
			statement.setString(1, booking.getId());
			statement.executeUpdate();
		}
	}

	/** Waits for a component of that type in a showing window and gives it. */
	public static <T extends Component> T waitFor(Class<T> type) {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			for (Window window : Window.getWindows()) {
				List<T> found = window.isShowing() ? findAll(window, type) : List.of();
				if (!found.isEmpty()) {
					return found.get(0);
				}
			}
			sleep(50);
		}
		throw new IllegalStateException("no showing " + type.getSimpleName()); //$NON-NLS-1$
	}

	/**
	 * As resetDatabase, with the local clock at ten in the morning (so that tests of today's
	 * bookings do not depend on the time of day they run at), the user signed in and the default
	 * floor created.
	 */
	public static void resetAtTenWithDefaultFloor() throws Exception {
		resetDatabase();
		setLocalTime(10, 0);
		Application.getInstance().setCurrentUser(UserDAO.getInstance().findAll().get(0));
		new FloorLayoutPluginImpl().createDefaultFloor();
	}

	/** Moves the default time zone so that the local clock reads that hour and minute now. */
	public static void setLocalTime(int hour, int minute) {
		ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
		int offset = Math.floorMod(hour * 60 + minute - now.getHour() * 60 - now.getMinute() + 720, 1440) - 720;
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds(offset * 60)));
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
