/* Stand-in for the host POS program's PosTableRenderer (not the real host code). */
package com.telvelix.ui;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders table cells as text, and true/false values as a tick box.
 */
public class PosTableRenderer extends DefaultTableCellRenderer {
	private final JCheckBox checkBox = new JCheckBox();

	public PosTableRenderer() {
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		if (value instanceof Boolean) {
			checkBox.setSelected((Boolean) value);
			checkBox.setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
			return checkBox;
		}
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
	}
}
