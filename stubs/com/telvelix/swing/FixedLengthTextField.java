/* Stand-in for the host POS program's FixedLengthTextField (not the real host code). */
package com.telvelix.swing;

import javax.swing.JTextField;

/**
 * A text field that takes at most the given number of characters, and is that many columns wide.
 */
public class FixedLengthTextField extends JTextField {

	public FixedLengthTextField(int length) {
		super(new FixedLengthDocument(length), null, length);
	}
}
