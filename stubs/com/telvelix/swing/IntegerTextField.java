/* Stand-in for the host POS program's IntegerTextField (not the real host code). */
package com.telvelix.swing;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

/**
 * A text field that takes only a whole number, with an optional leading minus sign.
 */
public class IntegerTextField extends JTextField {

	public IntegerTextField() {
		this(0);
	}

	public IntegerTextField(int columns) {
		this(columns, Integer.MAX_VALUE);
	}

	public IntegerTextField(int columns, int maxLength) {
		super(new IntegerDocument(maxLength), null, columns);
	}

	/** The number typed, or 0 when the field holds none. */
	public int getInteger() {
		try {
			return Integer.parseInt(getText().trim());
		}
		catch (NumberFormatException e) {
			return 0;
		}
	}

	private static class IntegerDocument extends FixedLengthDocument {

		IntegerDocument(int maxLength) {
			super(maxLength);
		}

		@Override
		public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
			if (text == null) {
				return;
			}
			String current = getText(0, getLength());
			String result = current.substring(0, offset) + text + current.substring(offset);
			if (result.matches("-?\\d*")) { //$NON-NLS-1$
				super.insertString(offset, text, attributes);
			}
		}
	}
}
