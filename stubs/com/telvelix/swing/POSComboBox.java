/* Stand-in for the host POS program's POSComboBox (not the real host code). */
package com.telvelix.swing;

import javax.swing.JComboBox;

public class POSComboBox<E> extends JComboBox<E> {

	public POSComboBox() {
	}

	public POSComboBox(E[] items) {
		super(items);
	}
}
