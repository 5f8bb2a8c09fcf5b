/* Stand-in for the host POS program's BarTabSelectionView (not the real host code). */
package com.telvelix.ui.tableselection;

import com.telvelix.actions.NewBarTabAction;
import com.telvelix.model.OrderType;
import com.telvelix.model.Ticket;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.ui.floorplan.UiRenderer;
import com.telvelix.util.POSUtil;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * The open tickets of a bar-tab order type, and a button that starts a new bar tab.
 */
public class BarTabSelectionView extends JPanel implements UiRenderer {

	private final DefaultListModel<String> ticketListModel = new DefaultListModel<>();
	private OrderType orderType;

	public BarTabSelectionView() {
		super(new BorderLayout());
		add(new JScrollPane(new JList<>(ticketListModel)));
		JButton newBarTabButton = new JButton("New bar tab"); //$NON-NLS-1$
		newBarTabButton.addActionListener(e -> new NewBarTabAction(orderType, new ArrayList<>(), POSUtil.getFocusedWindow()).actionPerformed(e));
		JPanel buttonPanel = new JPanel();
		buttonPanel.add(newBarTabButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	public void updateView(OrderType orderType) {
		this.orderType = orderType;
		setBorder(new TitledBorder(String.valueOf(orderType)));
		render();
	}

	@Override
	public void render() {
		ticketListModel.clear();
		for (Ticket ticket : TicketDAO.getInstance().findAll()) {
			if (!ticket.isClosed() && ticket.getOrderType() != null && ticket.getOrderType().equals(orderType)) {
				ticketListModel.addElement("Ticket " + ticket.getId() + ", created " + ticket.getCreateDate()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}
}
