/* Stand-in for the host POS program's ShowTransactionsAuthorizationsAction (not the real host code). */
package com.telvelix.actions;

public class ShowTransactionsAuthorizationsAction extends ShowGivenAction {

	public ShowTransactionsAuthorizationsAction() {
		super("Transactions", "nothing"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
