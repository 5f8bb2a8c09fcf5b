/* Stand-in for the host POS program's OrderView (not the real host code). */
package com.telvelix.ui.views.order;

import com.telvelix.model.Ticket;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The order screen: the current ticket, and a button back to the tables.
 */
public class OrderView extends JPanel {

	private static OrderView instance;

	private final TicketView ticketView = new TicketView();

	private OrderView() {
		super(new BorderLayout());
		add(ticketView);
		JButton backButton = new JButton("Tables"); //$NON-NLS-1$
		backButton.addActionListener(e -> RootView.getInstance().showView(RootView.HOME_VIEW));
		JPanel buttonPanel = new JPanel();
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
		ticketView.setTicket(ticket);
	}

	public TicketView getTicketView() {
		return ticketView;
	}
}
