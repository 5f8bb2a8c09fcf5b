/* Stand-in for the host POS program's FixedLengthDocument (not the real host code). */
package com.telvelix.swing;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that holds at most a given number of characters; text beyond that is cut off.
 */
public class FixedLengthDocument extends PlainDocument {
	private final int maxLength;

	public FixedLengthDocument(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public void insertString(int offset, String text, AttributeSet attributes) throws BadLocationException {
		if (text == null) {
			return;
		}
		int room = maxLength - getLength();
		if (room <= 0) {
			return;
		}
		super.insertString(offset, text.length() > room ? text.substring(0, room) : text, attributes);
	}
}
