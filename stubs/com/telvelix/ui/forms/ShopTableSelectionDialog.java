/* Stand-in for the host POS program's ShopTableSelectionDialog (not the real host code). */
package com.telvelix.ui.forms;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import com.telvelix.model.ShopTable;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.ui.dialog.POSMessageDialog;

/** Picks one table of a given list. A double click or OK picks the selected one. */
public class ShopTableSelectionDialog extends POSDialog {
	private final DefaultListModel<ShopTable> tableModel = new DefaultListModel<>();
	private final JList<ShopTable> tableList = new JList<>(tableModel);
	private final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	private ShopTable selectedTable;

	public ShopTableSelectionDialog() {
		setTitle("Select Table"); //$NON-NLS-1$
		setCanceled(true);
		tableList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		tableList.setCellRenderer(new DefaultListCellRenderer() {
			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				ShopTable table = (ShopTable) value;
				String text = "Table " + table.getTableNumber() + (table.getName() == null ? "" : " - " + table.getName()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ " (capacity " + table.getCapacity() + ")"; //$NON-NLS-1$ //$NON-NLS-2$
				return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			}
		});
		tableList.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					doOk();
				}
			}
		});
		JScrollPane scrollPane = new JScrollPane(tableList);
		scrollPane.setPreferredSize(new Dimension(400, 350));
		add(scrollPane, BorderLayout.CENTER);

		JButton okButton = new JButton("OK"); //$NON-NLS-1$
		okButton.addActionListener(e -> doOk());
		JButton cancelButton = new JButton("Cancel"); //$NON-NLS-1$
		cancelButton.addActionListener(e -> dispose());
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/** Fills the list with the given tables and returns this dialog. */
	public ShopTableSelectionDialog getInstance(List<ShopTable> tables) {
		tableModel.clear();
		if (tables != null) {
			for (ShopTable table : tables) {
				tableModel.addElement(table);
			}
		}
		return this;
	}

	/** Adds a table to the list and selects it. */
	public void addTotables(ShopTable table) {
		tableModel.addElement(table);
		tableList.setSelectedValue(table, true);
	}

	private void doOk() {
		selectedTable = tableList.getSelectedValue();
		if (selectedTable == null) {
			POSMessageDialog.showMessage(this, "Please select a table."); //$NON-NLS-1$
			return;
		}
		setCanceled(false);
		dispose();
	}

	public JPanel getButtonPanel() {
		return buttonPanel;
	}

	public ShopTable getSelectedTable() {
		return selectedTable;
	}
}
