/* Stand-in for the host POS program's GroupSettleTicketAction (not the real host code). */
package com.telvelix.actions;

import com.telvelix.model.User;

public class GroupSettleTicketAction extends ShowGivenAction {

	public GroupSettleTicketAction(User user) {
		super("Group settle", "user " + user); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
