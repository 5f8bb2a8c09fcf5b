/* Stand-in for the host POS program's OrderView (not the real host code). */
package com.telvelix.ui.views.order;

import com.telvelix.model.Ticket;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.swing.IntegerTextField;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The order screen: the current ticket, its number of guests, and a button back to the tables.
 * The number of guests is stored on Enter and on the way back to the tables.
 */
public class OrderView extends JPanel {

	private static OrderView instance;

	private final TicketView ticketView = new TicketView();

	private final IntegerTextField guestsField = new IntegerTextField(3);

	private Ticket ticket;

	private OrderView() {
		super(new BorderLayout());
		add(ticketView);
		JButton backButton = new JButton("Tables"); //$NON-NLS-1$
		backButton.addActionListener(e -> {
			storeGuests();
			RootView.getInstance().showView(RootView.HOME_VIEW);
		});
		guestsField.addActionListener(e -> storeGuests());
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(new JLabel("Guests")); //$NON-NLS-1$
		buttonPanel.add(guestsField);
		buttonPanel.add(backButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	public static synchronized OrderView getInstance() {
		if (instance == null) {
			instance = new OrderView();
		}
		return instance;
	}

	public void setCurrentTicket(Ticket ticket) {
		this.ticket = ticket;
		guestsField.setText(String.valueOf(ticket.getNumberOfGuests()));
		ticketView.setTicket(ticket);
	}

	private void storeGuests() {
		if (ticket != null) {
			ticket.setNumberOfGuests(guestsField.getInteger());
			TicketDAO.getInstance().update(ticket);
		}
	}

	public TicketView getTicketView() {
		return ticketView;
	}
}
