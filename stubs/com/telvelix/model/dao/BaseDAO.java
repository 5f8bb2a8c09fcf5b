/* Stand-in for the host POS program's entity DAO base (not the real host code): GenericDAO for one entity class. */
package com.telvelix.model.dao;

import java.io.Serializable;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;

public abstract class BaseDAO<T> extends GenericDAO {

	private final Class<T> referenceClass;

	protected BaseDAO(Class<T> referenceClass) {
		this.referenceClass = referenceClass;
	}

	public T get(Serializable id) {
		if (id == null) {
			return null;
		}
		try (Session session = createNewSession()) {
			return get(id, session);
		}
	}

	public T get(Serializable id, Session session) {
		return session.get(referenceClass, id);
	}

	public List<T> findAll() {
		try (Session session = createNewSession()) {
			Criteria criteria = session.createCriteria(referenceClass);
			addOrder(criteria);
			return criteria.list();
		}
	}

	/**
	 * The order of findAll; none by default.
	 */
	protected void addOrder(Criteria criteria) {
	}

	protected Criteria createCriteria(Session session) {
		return session.createCriteria(referenceClass);
	}
}
