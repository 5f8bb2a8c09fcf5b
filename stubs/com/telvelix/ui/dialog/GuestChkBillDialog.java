/* Stand-in for the host POS program's GuestChkBillDialog (not the real host code). */
package com.telvelix.ui.dialog;

import java.util.stream.Collectors;

import com.telvelix.model.dao.TicketDAO;

/** Lists the guest checks of the open tickets. */
public class GuestChkBillDialog extends TicketListDialog {

	public GuestChkBillDialog() {
		super("Guest Check Bills"); //$NON-NLS-1$
		setData(TicketDAO.getInstance().findAll().stream().filter(ticket -> !ticket.isClosed()).collect(Collectors.toList()));
	}
}
