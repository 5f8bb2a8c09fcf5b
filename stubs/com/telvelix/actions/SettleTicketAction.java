/* Stand-in for the host POS program's SettleTicketAction (not the real host code). */
package com.telvelix.actions;

import com.telvelix.model.Ticket;

public class SettleTicketAction extends ShowGivenAction {

	public SettleTicketAction(Ticket ticket) {
		super("Settle", describe(ticket)); //$NON-NLS-1$
	}
}
