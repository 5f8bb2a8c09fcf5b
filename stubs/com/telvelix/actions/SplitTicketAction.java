/* Stand-in for the host POS program's SplitTicketAction (not the real host code). */
package com.telvelix.actions;

import com.telvelix.model.Ticket;

public class SplitTicketAction extends ShowGivenAction {

	public SplitTicketAction(Ticket ticket) {
		super("Split ticket", describe(ticket)); //$NON-NLS-1$
	}
}
