/* Stand-in for the host POS program's StoreDAO (not the real host code). */
package com.telvelix.model.dao;

import com.telvelix.model.Store;
import com.telvelix.model.util.DataProvider;

import org.hibernate.Session;

public class StoreDAO extends BaseDAO<Store> {

	private static StoreDAO instance;

	public StoreDAO() {
		super(Store.class);
	}

	public static StoreDAO getInstance() {
		if (instance == null) {
			instance = new StoreDAO();
		}
		return instance;
	}

	/**
	 * Also refreshes the cached Store, so screens show what was saved.
	 */
	@Override
	public void saveOrUpdate(Object store) {
		super.saveOrUpdate(store);
		DataProvider.get().refreshStore();
	}

	@Override
	public void update(Object store) {
		super.update(store);
		DataProvider.get().refreshStore();
	}

	/**
	 * The one stored Store.
	 */
	public static Store getRestaurant() {
		try (Session session = getInstance().createNewSession()) {
			return (Store) getInstance().createCriteria(session).setMaxResults(1).uniqueResult();
		}
	}
}
