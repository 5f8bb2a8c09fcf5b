/* Stand-in for the host POS program's CustomerSelectorDialog (not the real host code). */
package com.telvelix.customer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;

import com.telvelix.model.Customer;
import com.telvelix.model.dao.CustomerDAO;
import com.telvelix.ui.dialog.POSDialog;
import com.telvelix.ui.dialog.POSMessageDialog;

import net.miginfocom.swing.MigLayout;

/**
 * Finds a stored customer by name or phone, or adds a new one with first name, last name and
 * mobile; Select or Add closes with that customer chosen.
 */
public class CustomerSelectorDialog extends POSDialog {
	private final JTextField searchField = new JTextField(25);
	private final JTextField firstNameField = new JTextField(15);
	private final JTextField lastNameField = new JTextField(15);
	private final JTextField mobileField = new JTextField(15);
	private final CustomerTableModel tableModel = new CustomerTableModel();
	private final JTable customerTable = new JTable(tableModel);
	private Customer selectedCustomer;

	public CustomerSelectorDialog() {
		setTitle("Select Customer"); //$NON-NLS-1$
		setCanceled(true);

		JPanel searchPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		searchPanel.add(new JLabel("Name or phone")); //$NON-NLS-1$
		searchPanel.add(searchField);
		JButton searchButton = new JButton("Search"); //$NON-NLS-1$
		searchButton.addActionListener(e -> updateView(true));
		searchField.addActionListener(e -> updateView(true));
		searchPanel.add(searchButton);
		add(searchPanel, BorderLayout.NORTH);

		customerTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		customerTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					doSelect();
				}
			}
		});
		add(new JScrollPane(customerTable), BorderLayout.CENTER);

		JPanel newCustomerPanel = new JPanel(new MigLayout("wrap 2")); //$NON-NLS-1$
		newCustomerPanel.setBorder(BorderFactory.createTitledBorder("New customer")); //$NON-NLS-1$
		newCustomerPanel.add(new JLabel("First name")); //$NON-NLS-1$
		newCustomerPanel.add(firstNameField);
		newCustomerPanel.add(new JLabel("Last name")); //$NON-NLS-1$
		newCustomerPanel.add(lastNameField);
		newCustomerPanel.add(new JLabel("Mobile")); //$NON-NLS-1$
		newCustomerPanel.add(mobileField);
		JButton addButton = new JButton("Add"); //$NON-NLS-1$
		addButton.addActionListener(e -> doAddCustomer());
		newCustomerPanel.add(addButton, "skip, right"); //$NON-NLS-1$
		add(newCustomerPanel, BorderLayout.EAST);

		JButton selectButton = new JButton("Select"); //$NON-NLS-1$
		selectButton.addActionListener(e -> doSelect());
		JButton cancelButton = new JButton("Cancel"); //$NON-NLS-1$
		cancelButton.addActionListener(e -> dispose());
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonPanel.add(selectButton);
		buttonPanel.add(cancelButton);
		add(buttonPanel, BorderLayout.SOUTH);
	}

	/** This stand-in only picks a customer; it never starts a ticket. */
	public void setCreateNewTicket(boolean createNewTicket) {
	}

	/** With refresh, lists the stored customers whose name or mobile holds the search text. */
	public void updateView(boolean refresh) {
		if (!refresh) {
			return;
		}
		CustomerDAO dao = CustomerDAO.getInstance();
		try (Session session = dao.createNewSession()) {
			Criteria criteria = session.createCriteria(Customer.class);
			dao.addDeletedFilter(criteria);
			String text = searchField.getText().trim();
			if (!text.isEmpty()) {
				criteria.add(Restrictions.or(Restrictions.ilike(Customer.PROP_NAME, text, MatchMode.ANYWHERE),
						Restrictions.ilike(Customer.PROP_MOBILE_NO, text, MatchMode.ANYWHERE)));
			}
			criteria.addOrder(Order.asc(Customer.PROP_NAME));
			tableModel.setCustomers(criteria.list());
		} catch (Exception e) {
			POSMessageDialog.showError(this, e.getMessage(), e);
		}
	}

	private void doSelect() {
		int row = customerTable.getSelectedRow();
		if (row < 0) {
			POSMessageDialog.showMessage(this, "Please select a customer."); //$NON-NLS-1$
			return;
		}
		close(tableModel.customers.get(row));
	}

	private void doAddCustomer() {
		String firstName = firstNameField.getText().trim();
		String lastName = lastNameField.getText().trim();
		String mobile = mobileField.getText().trim();
		if (StringUtils.isAllEmpty(firstName, lastName) || mobile.isEmpty()) {
			POSMessageDialog.showError(this, "Please enter a first or last name and a mobile number."); //$NON-NLS-1$
			return;
		}
		try {
			Customer customer = new Customer();
			customer.setFirstName(firstName);
			customer.setLastName(lastName);
			customer.setMobileNo(mobile);
			CustomerDAO.getInstance().save(customer);
			close(customer);
		} catch (Exception e) {
			POSMessageDialog.showError(this, e.getMessage(), e);
		}
	}

	private void close(Customer customer) {
		selectedCustomer = customer;
		setCanceled(false);
		dispose();
	}

	public Customer getSelectedCustomer() {
		return selectedCustomer;
	}

	private static class CustomerTableModel extends AbstractTableModel {
		private final String[] columns = { "Name", "Mobile" }; //$NON-NLS-1$ //$NON-NLS-2$
		private List<Customer> customers = new ArrayList<>();

		void setCustomers(List<Customer> customers) {
			this.customers = customers;
			fireTableDataChanged();
		}

		@Override
		public int getRowCount() {
			return customers.size();
		}

		@Override
		public int getColumnCount() {
			return columns.length;
		}

		@Override
		public String getColumnName(int column) {
			return columns[column];
		}

		@Override
		public Object getValueAt(int row, int column) {
			Customer customer = customers.get(row);
			return column == 0 ? customer.getName() : customer.getMobileNo();
		}
	}
}
