/* Stand-in for the host POS program's GuestCheckTktFirstOpenDialog (not the real host code). */
package com.telvelix.ui.dialog;

/** Lists the tickets it is given with the time each was first opened. */
public class GuestCheckTktFirstOpenDialog extends TicketListDialog {

	public GuestCheckTktFirstOpenDialog() {
		super("Guest Check First Open"); //$NON-NLS-1$
	}
}
