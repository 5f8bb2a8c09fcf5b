/* Stand-in for the host POS program's OrderTypeDAO (not the real host code). */
package com.telvelix.model.dao;

import com.telvelix.model.OrderType;

import org.hibernate.Criteria;
import org.hibernate.criterion.Order;

public class OrderTypeDAO extends BaseDAO<OrderType> {

	private static OrderTypeDAO instance;

	public OrderTypeDAO() {
		super(OrderType.class);
	}

	public static OrderTypeDAO getInstance() {
		if (instance == null) {
			instance = new OrderTypeDAO();
		}
		return instance;
	}

	@Override
	protected void addOrder(Criteria criteria) {
		criteria.addOrder(Order.asc("name")); //$NON-NLS-1$
	}
}
