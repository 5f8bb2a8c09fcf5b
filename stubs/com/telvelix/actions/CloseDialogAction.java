/* Stand-in for the host POS program's CloseDialogAction (not the real host code). */
package com.telvelix.actions;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Closes the window it is given.
 */
public class CloseDialogAction extends AbstractAction {

	private final Window window;

	public CloseDialogAction(Window window, String name) {
		super(name);
		this.window = window;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		window.dispose();
	}
}
