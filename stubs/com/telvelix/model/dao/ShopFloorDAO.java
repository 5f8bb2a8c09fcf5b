/* Stand-in for the host POS program's ShopFloorDAO (not the real host code). */
package com.telvelix.model.dao;

import com.telvelix.model.ShopFloor;
import com.telvelix.model.ShopFloorTemplate;

import org.hibernate.Criteria;
import org.hibernate.Hibernate;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * Floors come with their tables and the tables' statuses loaded.
 */
public class ShopFloorDAO extends BaseDAO<ShopFloor> {

	private static ShopFloorDAO instance;

	public ShopFloorDAO() {
		super(ShopFloor.class);
	}

	public static ShopFloorDAO getInstance() {
		if (instance == null) {
			instance = new ShopFloorDAO();
		}
		return instance;
	}

	public boolean hasFloor() {
		try (Session session = createNewSession()) {
			return ((Number) createCriteria(session).setProjection(Projections.rowCount()).uniqueResult()).longValue() > 0;
		}
	}

	@Override
	protected void addOrder(Criteria criteria) {
		criteria.addOrder(Order.asc("sortOrder")).addOrder(Order.asc("name")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void initializeTables(ShopFloor floor) {
		Hibernate.initialize(floor.getTables());
	}

	/**
	 * Deletes the floor and its templates; its tables stay, with no floor.
	 */
	@Override
	public void delete(Object floor, Session session) {
		inTransaction(session, s -> {
			ShopFloor stored = s.get(ShopFloor.class, ((ShopFloor) floor).getId());
			if (stored == null) {
				return;
			}
			for (Object template : s.createCriteria(ShopFloorTemplate.class).add(Restrictions.eq("floor", stored)).list()) { //$NON-NLS-1$
				s.delete(template);
			}
			stored.getTables().clear();
			s.delete(stored);
		});
	}
}
