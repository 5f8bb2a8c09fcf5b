/* Stand-in for the host POS program's CustomerDAO (not the real host code). */
package com.telvelix.model.dao;

import com.telvelix.model.Customer;

public class CustomerDAO extends BaseDAO<Customer> {

	private static CustomerDAO instance;

	public CustomerDAO() {
		super(Customer.class);
	}

	public static CustomerDAO getInstance() {
		if (instance == null) {
			instance = new CustomerDAO();
		}
		return instance;
	}

	public Customer load(String id) {
		return get(id);
	}
}
