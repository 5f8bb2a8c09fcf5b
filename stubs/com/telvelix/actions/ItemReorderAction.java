/* Stand-in for the host POS program's ItemReorderAction (not the real host code). */
package com.telvelix.actions;

import com.telvelix.model.Ticket;

public class ItemReorderAction extends ShowGivenAction {

	public ItemReorderAction(Ticket ticket) {
		super("Reorder", describe(ticket)); //$NON-NLS-1$
	}
}
