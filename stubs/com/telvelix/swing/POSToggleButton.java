/* Stand-in for the host POS program's POSToggleButton (not the real host code). */
package com.telvelix.swing;

import javax.swing.JToggleButton;

public class POSToggleButton extends JToggleButton {

	public POSToggleButton() {
	}

	public POSToggleButton(String text) {
		super(text);
	}
}
