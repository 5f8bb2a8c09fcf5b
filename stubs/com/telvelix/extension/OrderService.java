/* Stand-in for the host POS program's OrderService (not the real host code). */
package com.telvelix.extension;

import com.telvelix.main.Application;
import com.telvelix.model.Customer;
import com.telvelix.model.OrderType;
import com.telvelix.model.ShopTable;
import com.telvelix.model.TableStatus;
import com.telvelix.model.Ticket;
import com.telvelix.model.dao.ShopTableDAO;
import com.telvelix.model.dao.ShopTableStatusDAO;
import com.telvelix.model.dao.TicketDAO;
import com.telvelix.ui.views.order.OrderView;
import com.telvelix.ui.views.order.RootView;
import com.telvelix.util.TicketAlreadyExistsException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Starts tickets.
 */
public class OrderService {

	/**
	 * Saves a new ticket of the order type on the tables, for the customer (may be null), marks
	 * the tables Serving with its number, and opens it in the order view. Refused when a table
	 * already has a ticket.
	 */
	public void createNewTicket(OrderType orderType, List<ShopTable> tables, Customer customer) throws TicketAlreadyExistsException {
		Ticket ticket = new Ticket();
		ticket.setOrderType(orderType);
		ticket.setCustomer(customer);
		ticket.setOwner(Application.getCurrentUser());
		ticket.setCreateDate(new Date());
		List<Integer> tableNumbers = new ArrayList<>();
		for (ShopTable table : tables) {
			tableNumbers.add(table.getTableNumber());
		}
		ticket.setTableNumbers(tableNumbers);

		for (Integer tableNumber : tableNumbers) {
			if (ShopTableStatusDAO.getInstance().get(tableNumber).hasTickets()) {
				throw new TicketAlreadyExistsException("Table " + tableNumber + " already has a ticket."); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		ticket.setTokenNo(TicketDAO.getInstance().findAll().size() + 1);
		TicketDAO.getInstance().save(ticket);
		ShopTableDAO.getInstance().updateTableStatus(tableNumbers, TableStatus.Serving, ticket, false);

		OrderView.getInstance().setCurrentTicket(ticket);
		RootView.getInstance().showView(RootView.ORDER_VIEW);
	}
}
