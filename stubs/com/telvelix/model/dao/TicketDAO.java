/* Stand-in for the host POS program's TicketDAO (not the real host code). */
package com.telvelix.model.dao;

import com.telvelix.model.Ticket;

public class TicketDAO extends BaseDAO<Ticket> {

	private static TicketDAO instance;

	public TicketDAO() {
		super(Ticket.class);
	}

	public static TicketDAO getInstance() {
		if (instance == null) {
			instance = new TicketDAO();
		}
		return instance;
	}

	public Ticket loadFullTicket(String id) {
		return get(id);
	}

	public void loadFullTicket(Ticket ticket) {
		refresh(ticket);
	}
}
