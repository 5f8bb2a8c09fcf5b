/* Stand-in for the host POS program's TransferTicketItemsAction (not the real host code). */
package com.telvelix.actions;

public class TransferTicketItemsAction extends ShowGivenAction {

	public TransferTicketItemsAction() {
		super("Transfer items", "nothing"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
