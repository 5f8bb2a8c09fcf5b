/* Stand-in for the host POS program's OrderInfoView (not the real host code). */
package com.telvelix.ui.views;

import com.telvelix.model.Ticket;
import com.telvelix.ui.views.order.TicketView;

import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * The guest check of the tickets it is given.
 */
public class OrderInfoView extends JPanel {

	public OrderInfoView(List<Ticket> tickets) {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		for (Ticket ticket : tickets) {
			TicketView ticketView = new TicketView();
			ticketView.setTicket(ticket);
			add(ticketView);
		}
	}
}
