/* Stand-in for the host POS program's OverflowCombobox (not the real host code). */
package com.telvelix.swing;

public class OverflowCombobox<E> extends POSComboBox<E> {

	public OverflowCombobox(E[] items) {
		super(items);
	}
}
