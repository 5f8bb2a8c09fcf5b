/* Stand-in for the host POS program's MultiSelectionOverflowCombobox (not the real host code). */
package com.telvelix.swing;

import java.awt.event.MouseEvent;

/**
 * A multi-selection combo box whose ticked items may be more than the box can show; its tool
 * tip lists them all.
 */
public class MultiSelectionOverflowCombobox<T> extends MultiSelectComboBox<T> {

	public MultiSelectionOverflowCombobox() {
		setToolTipText(""); //$NON-NLS-1$
	}

	@Override
	public String getToolTipText(MouseEvent event) {
		String text = getSelectedText();
		return text.isEmpty() ? null : text;
	}
}
