/* Stand-in for the host POS program's DataProvider (not the real host code). */
package com.telvelix.model.util;

import com.telvelix.model.Outlet;
import com.telvelix.model.Store;
import com.telvelix.model.dao.GenericDAO;
import com.telvelix.model.dao.StoreDAO;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.hibernate.Session;

/**
 * Cached shared data (the Store) and the listeners told when cached data is refreshed.
 */
public class DataProvider {

	private static final DataProvider instance = new DataProvider();

	private final List<CacheRefreshListener> cacheRefreshListeners = new CopyOnWriteArrayList<>();

	private Store store;

	public static DataProvider get() {
		return instance;
	}

	public synchronized Store getStore() {
		if (store == null) {
			store = StoreDAO.getRestaurant();
		}
		return store;
	}

	public synchronized void refreshStore() {
		store = StoreDAO.getRestaurant();
	}

	public Outlet getOutlet() {
		try (Session session = GenericDAO.getInstance().createNewSession()) {
			return (Outlet) session.createCriteria(Outlet.class).setMaxResults(1).uniqueResult();
		}
	}

	public void addCacheRefreshListener(CacheRefreshListener listener) {
		cacheRefreshListeners.add(listener);
	}

	/**
	 * Reloads the cached data and tells every listener.
	 */
	public void refreshCache() {
		refreshStore();
		for (CacheRefreshListener listener : cacheRefreshListeners) {
			listener.cacheRefreshed();
		}
	}
}
