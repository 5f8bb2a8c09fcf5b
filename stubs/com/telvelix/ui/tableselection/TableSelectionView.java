/* Stand-in for the host POS program's TableSelectionView (not the real host code). */
package com.telvelix.ui.tableselection;

import com.telvelix.model.OrderType;
import com.telvelix.model.Ticket;
import com.telvelix.model.ext.ReorderType;

import javax.swing.JPanel;

/**
 * The host's table selector: the order type and ticket it works for, and its modes.
 */
public abstract class TableSelectionView extends JPanel {

	protected OrderType orderType;
	private Ticket ticket;
	private boolean createNewTicket = true;
	private boolean ticketTransferMode;
	private boolean homeViewMode;

	/**
	 * Fits the buttons to the order type and mode.
	 */
	public abstract void updateButtonsVisibility();

	/**
	 * Reloads and shows the tables.
	 */
	public abstract void refresh();

	public OrderType getOrderType() {
		return orderType;
	}

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}

	public Ticket getTicket() {
		return ticket;
	}

	public void setTicket(Ticket ticket) {
		this.ticket = ticket;
	}

	public boolean isCreateNewTicket() {
		return createNewTicket;
	}

	public void setCreateNewTicket(boolean createNewTicket) {
		this.createNewTicket = createNewTicket;
	}

	public boolean isTicketTransferMode() {
		return ticketTransferMode;
	}

	public void setTicketTransferMode(boolean ticketTransferMode) {
		this.ticketTransferMode = ticketTransferMode;
	}

	/**
	 * True when the selector is the POS window's home screen, not a chooser in a dialog.
	 */
	public boolean isHomeViewMode() {
		return homeViewMode;
	}

	public void setHomeViewMode(boolean homeViewMode) {
		this.homeViewMode = homeViewMode;
	}

	/**
	 * How a ticket is reordered when the selector is opened to reorder one; this host never opens
	 * it so, hence null.
	 */
	public ReorderType getReorderType() {
		return null;
	}

	/**
	 * True when the selector was opened to reorder a ticket: never here.
	 */
	public boolean shouldReorder() {
		return false;
	}
}
