/* Stand-in for the host POS program's TicketView (not the real host code). */
package com.telvelix.ui.views.order;

import com.telvelix.model.Ticket;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.util.POSUtil;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Shows one ticket: number, order type, tables, customer, creation time.
 */
public class TicketView extends JPanel {

	private Ticket ticket;

	public TicketView() {
		super(new GridLayout(0, 1));
	}

	public void setTicket(Ticket ticket) {
		this.ticket = ticket;
		removeAll();
		add(new JLabel("Ticket " + ticket.getId())); //$NON-NLS-1$
		add(new JLabel("Order type: " + ticket.getOrderType())); //$NON-NLS-1$
		add(new JLabel("Tables: " + ticket.getTableNumbers())); //$NON-NLS-1$
		add(new JLabel("Customer: " + (ticket.getCustomer() == null ? "none" : ticket.getCustomer().getName()))); //$NON-NLS-1$ //$NON-NLS-2$
		add(new JLabel("Created: " + ticket.getCreateDate())); //$NON-NLS-1$
		revalidate();
		repaint();
	}

	/**
	 * Marks the ticket sent and says which ticket it was; this host has no kitchen printer.
	 */
	public void sendTicketToKitchen() {
		ticket.setSentToKitchen(true);
		TicketDAO.getInstance().update(ticket);
		JOptionPane.showMessageDialog(POSUtil.getFocusedWindow(), "Sent to kitchen: ticket " + ticket.getId()); //$NON-NLS-1$
	}
}
