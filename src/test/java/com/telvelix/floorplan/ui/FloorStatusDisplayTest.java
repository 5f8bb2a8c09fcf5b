/*
 * Opens the plugin's tickets-and-tables display over a reset database and reads each table's
 * status from its HTML label. Before the display opens, one table gets a ticket, one gets a
 * customer name and Booked status, and one gets a visible property of false. The test then checks
 * that Refresh picks up a status change and that the Select Floor dialog switches floors. The
 * display window is looked up among all open windows and disposed after the test.
 */
package com.telvelix.floorplan.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telvelix.POSConstants;
import com.telvelix.floorplan.FloorLayoutPluginImpl;
import com.telvelix.floorplan.TestSupport;
import com.telvelix.model.ShopFloor;
import com.telvelix.model.ShopTable;
import com.telvelix.model.TableStatus;
import com.telvelix.model.Ticket;
import com.telvelix.model.dao.ShopFloorDAO;
import com.telvelix.model.dao.ShopTableDAO;
import com.telvelix.model.dao.TicketDAO;

import java.awt.Window;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class FloorStatusDisplayTest {

	/**
	 * Stays null if the test fails before the window is found, which close checks for.
	 */
	private Window display;

	@AfterEach
	void close() throws Exception {
		if (display != null) {
			SwingUtilities.invokeAndWait(display::dispose);
		}
	}

	@Test
	void showsTheFirstFloorsTablesWithStatusTicketAndCustomerAndSwitchesFloor() throws Exception {
		TestSupport.resetDatabase();
		FloorLayoutPluginImpl plugin = new FloorLayoutPluginImpl();
		plugin.createDefaultFloor();
		ShopFloor patio = new ShopFloor();
		patio.setName("Patio"); //$NON-NLS-1$
		patio.setSortOrder(1);
		// Patio gets sort order 1 and one table, number 20, so the display is expected to open on
		// Main Floor and later switch to a floor with a single label.
		patio.getTables().add(new ShopTable(patio, 30, 30, 20));
		ShopFloorDAO.getInstance().save(patio);
		Ticket ticket = new Ticket();
		TicketDAO.getInstance().save(ticket);
		ShopTableDAO.getInstance().updateTableStatus(List.of(1), TableStatus.Serving, ticket, false);
		ShopTable booked = ShopTableDAO.getInstance().getByNumber(2);
		booked.setCustomerName("Ann Lee"); //$NON-NLS-1$
		ShopTableDAO.getInstance().saveOrUpdate(booked);
		ShopTableDAO.getInstance().updateTableStatus(List.of(2), TableStatus.Booked, null, false);
		ShopTable hidden = ShopTableDAO.getInstance().getByNumber(4);
		hidden.addProperty("visible", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		ShopTableDAO.getInstance().saveOrUpdate(hidden);

		SwingUtilities.invokeAndWait(plugin::openTicketsAndTablesDisplay);
		// Looks the display up by type among the showing windows; get fails if none opened.
		display = Arrays.stream(Window.getWindows()).filter(window -> window instanceof FloorStatusDisplay && window.isShowing()).findFirst().get();
		assertTrue(TestSupport.text(display).startsWith("Main Floor\n")); //$NON-NLS-1$
		// Main Floor is expected to show 13 table labels, with table 4 set not visible.
		assertEquals(13, tables().size());
		assertTrue(table(1).contains("Serving") && table(1).contains(ticket.getId()), table(1)); //$NON-NLS-1$
		assertTrue(table(2).contains("Booked") && table(2).contains("Ann Lee"), table(2)); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(table(3).contains("Available"), table(3)); //$NON-NLS-1$

		// The new Seat status reaches the labels only after Refresh is clicked.
		ShopTableDAO.getInstance().updateTableStatus(List.of(3), TableStatus.Seat, null, false);
		SwingUtilities.invokeAndWait(() -> TestSupport.findButton(display, POSConstants.REFRESH).doClick());
		assertTrue(table(3).contains("Seat"), table(3)); //$NON-NLS-1$

		// Answering Cancel keeps Main Floor and its 13 labels. Choosing Patio shows its one table
		// as Available.
		selectFloor(POSConstants.CANCEL);
		assertTrue(TestSupport.text(display).startsWith("Main Floor\n")); //$NON-NLS-1$
		assertEquals(13, tables().size());
		selectFloor("Patio"); //$NON-NLS-1$
		assertTrue(TestSupport.text(display).startsWith("Patio\n")); //$NON-NLS-1$
		assertEquals(1, tables().size());
		assertTrue(table(20).contains("Available"), table(20)); //$NON-NLS-1$
	}

	private void selectFloor(String answer) throws Exception {
		var answered = TestSupport.answer(answer);
		SwingUtilities.invokeLater(() -> TestSupport.findButton(display, "Select Floor").doClick()); //$NON-NLS-1$
		TestSupport.await(answered);
		// The empty task lets the event thread finish the floor change before the display text is
		// read.
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	private List<String> tables() {
		// Table labels are the JLabels whose text starts with "<html>".
		return TestSupport.findAll(display, JLabel.class).stream().map(JLabel::getText).filter(text -> text.startsWith("<html>")).toList(); //$NON-NLS-1$
	}

	private String table(int number) {
		// The closing tag makes the match exact, so "<b>2</b>" does not match the label of table
		// 20.
		return tables().stream().filter(text -> text.contains("<b>" + number + "</b>")).findFirst().get(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
