/* Stand-in for the host POS program's SplitedTicketSelectionDialog (not the real host code). */
package com.telvelix.ui.views.payment;

import com.telvelix.model.OrderType;
import com.telvelix.model.ShopTable;
import com.telvelix.model.Ticket;
import com.telvelix.ui.dialog.POSDialog;

import java.awt.BorderLayout;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Here only shows what it was given: the tickets of a table (null meaning a new one), the
 * tables, the order type and the action chosen; OK or Cancel closes it.
 */
public class SplitedTicketSelectionDialog extends POSDialog {

	private final List<Ticket> tickets;
	private List<ShopTable> selectedTables;
	private OrderType orderType;
	private String selectedAction;

	public SplitedTicketSelectionDialog(List<Ticket> tickets) {
		this.tickets = tickets;
	}

	public void setSelectedTables(List<ShopTable> selectedTables) {
		this.selectedTables = selectedTables;
	}

	public void setOrderType(OrderType orderType) {
		this.orderType = orderType;
	}

	public void setSelectedAction(String selectedAction) {
		this.selectedAction = selectedAction;
	}

	@Override
	public void open() {
		setTitle(selectedAction);
		getContentPane().removeAll();
		add(new JLabel("Order type " + orderType + ", tables " //$NON-NLS-1$ //$NON-NLS-2$
				+ selectedTables.stream().map(ShopTable::getTableNumber).collect(Collectors.toList())), BorderLayout.NORTH);
		add(new JScrollPane(new JList<>(tickets.stream().map(ticket -> ticket == null ? "New ticket" : "Ticket " + ticket.getId()).toArray(String[]::new)))); //$NON-NLS-1$ //$NON-NLS-2$
		JButton okButton = new JButton("OK"); //$NON-NLS-1$
		okButton.addActionListener(e -> close(false));
		JButton cancelButton = new JButton("Cancel"); //$NON-NLS-1$
		cancelButton.addActionListener(e -> close(true));
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		add(buttonPanel, BorderLayout.SOUTH);
		super.open();
	}

	private void close(boolean canceled) {
		setCanceled(canceled);
		dispose();
	}
}
