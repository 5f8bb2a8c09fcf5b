/* Stand-in for the host POS program's MergeTicketsAction (not the real host code). */
package com.telvelix.actions;

public class MergeTicketsAction extends ShowGivenAction {

	public MergeTicketsAction() {
		super("Merge tickets", "nothing"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
