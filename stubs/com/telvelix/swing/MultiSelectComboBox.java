/* Stand-in for the host POS program's MultiSelectComboBox (not the real host code). */
package com.telvelix.swing;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.accessibility.Accessible;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.ComboPopup;

/**
 * A combo box whose list items are check boxes: choosing an item ticks or unticks it and keeps
 * the list open, and the box shows every ticked item. Each tick by the user fires an action
 * event.
 */
public class MultiSelectComboBox<T> extends POSComboBox<T> {
	private final List<T> selectedItems = new ArrayList<>();
	/** Set while the user ticks an item, so the list stays open for the next one. */
	private boolean keepPopupOpen;

	public MultiSelectComboBox() {
		setRenderer(new CheckBoxRenderer());
	}

	public void setItems(List<T> items) {
		setModel(new DefaultComboBoxModel<>(new Vector<>(items)));
	}

	public List<T> getSelectedItems() {
		return new ArrayList<>(selectedItems);
	}

	/** Ticks exactly the given items; null ticks none. No action event is fired. */
	public void setSelectedItems(List<T> items) {
		selectedItems.clear();
		if (items != null) {
			items.stream().filter(item -> !selectedItems.contains(item)).forEach(selectedItems::add);
		}
		repaint();
	}

	public void unselectAllItems() {
		setSelectedItems(null);
	}

	protected String getSelectedText() {
		return selectedItems.stream().map(String::valueOf).collect(Collectors.joining(", ")); //$NON-NLS-1$
	}

	/** The combo box calls this when the user chooses an item: it toggles that item's tick. */
	@Override
	@SuppressWarnings("unchecked")
	public void setSelectedItem(Object item) {
		if (item == null) {
			return;
		}
		if (!selectedItems.remove(item)) {
			selectedItems.add((T) item);
		}
		if (isPopupVisible()) {
			keepPopupOpen = true;
			SwingUtilities.invokeLater(() -> keepPopupOpen = false);
		}
		repaint();
		Accessible popup = getUI().getAccessibleChild(this, 0);
		if (popup instanceof ComboPopup) {
			((ComboPopup) popup).getList().repaint();
		}
		fireActionEvent();
	}

	@Override
	public void setPopupVisible(boolean visible) {
		if (!visible && keepPopupOpen) {
			keepPopupOpen = false;
			return;
		}
		super.setPopupVisible(visible);
	}

	private class CheckBoxRenderer implements ListCellRenderer<T> {
		private final JCheckBox checkBox = new JCheckBox();
		private final DefaultListCellRenderer textRenderer = new DefaultListCellRenderer();

		@Override
		public Component getListCellRendererComponent(JList<? extends T> list, T value, int index, boolean isSelected, boolean cellHasFocus) {
			checkBox.setText(String.valueOf(value));
			// Index -1 is the box itself: it lists the ticked items, sized like an item so the box
			// is as wide as its widest item.
			if (index < 0) {
				JComponent box = (JComponent) textRenderer.getListCellRendererComponent(list, getSelectedText(), index, false, false);
				box.setPreferredSize(checkBox.getPreferredSize());
				return box;
			}
			checkBox.setSelected(selectedItems.contains(value));
			checkBox.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			checkBox.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			return checkBox;
		}
	}
}
