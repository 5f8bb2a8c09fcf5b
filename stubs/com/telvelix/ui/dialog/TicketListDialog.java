/* Stand-in for the host POS program's ticket list dialogs (not the real host code). */
package com.telvelix.ui.dialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import com.telvelix.model.Ticket;

/** A dialog listing tickets: number, tables, open time, guests and customer. */
class TicketListDialog extends POSDialog {
	private final DefaultTableModel tableModel = new DefaultTableModel(new String[] { "Ticket", "Tables", "Opened", "Guests", "Customer" }, 0) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	};

	TicketListDialog(String title) {
		setTitle(title);
		add(new JScrollPane(new JTable(tableModel)), BorderLayout.CENTER);
		JButton closeButton = new JButton("Close"); //$NON-NLS-1$
		closeButton.addActionListener(e -> dispose());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(closeButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	public void setData(List<Ticket> tickets) {
		SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a"); //$NON-NLS-1$
		tableModel.setRowCount(0);
		for (Ticket ticket : tickets) {
			String opened = ticket.getCreateDate() == null ? "" : timeFormat.format(ticket.getCreateDate()); //$NON-NLS-1$
			tableModel.addRow(new Object[] { ticket.getId(), ticket.getTableNumbers(), opened, ticket.getNumberOfGuests(), ticket.getCustomer() });
		}
	}
}
