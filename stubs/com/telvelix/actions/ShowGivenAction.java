/* Stand-in for the host POS program's plain ticket actions (not the real host code). */
package com.telvelix.actions;

import com.telvelix.model.Ticket;
import com.telvelix.util.POSUtil;

import javax.swing.JOptionPane;

/**
 * A host action that, here, only shows what it was given.
 */
abstract class ShowGivenAction extends PosAction {

	private final String given;

	ShowGivenAction(String name, String given) {
		super(name);
		this.given = given;
	}

	static String describe(Ticket ticket) {
		return ticket == null ? "no ticket" : "ticket " + ticket.getId() + ", tables " + ticket.getTableNumbers(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public void execute() {
		JOptionPane.showMessageDialog(POSUtil.getFocusedWindow(), getValue(NAME) + ": " + given, (String) getValue(NAME), JOptionPane.INFORMATION_MESSAGE); //$NON-NLS-1$
	}
}
