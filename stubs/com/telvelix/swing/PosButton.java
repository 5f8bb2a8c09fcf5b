/* Stand-in for the host POS program's PosButton (not the real host code). */
package com.telvelix.swing;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;

public class PosButton extends JButton {

	public PosButton() {
	}

	public PosButton(String text) {
		super(text);
	}

	public PosButton(Icon icon) {
		super(icon);
	}

	public PosButton(Action action) {
		super(action);
	}
}
