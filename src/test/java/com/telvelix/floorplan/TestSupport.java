package com.telvelix.floorplan;

import com.telvelix.model.dao.DatabaseSetup;
import com.telvelix.model.util.DataProvider;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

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

	/** Empties every table and writes the rows a new host has. */
	public static void resetDatabase() throws Exception {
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
		return CompletableFuture.supplyAsync(() -> {
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end) {
				for (Window window : Window.getWindows()) {
					AbstractButton button = window.isShowing() ? findButton(window, buttonText) : null;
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

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
