/* Stand-in for the host POS program's ShopTableTypeDAO (not the real host code). */
package com.telvelix.model.dao;

import com.telvelix.model.ShopTable;
import com.telvelix.model.ShopTableType;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

public class ShopTableTypeDAO extends BaseDAO<ShopTableType> {

	private static ShopTableTypeDAO instance;

	public ShopTableTypeDAO() {
		super(ShopTableType.class);
	}

	public static ShopTableTypeDAO getInstance() {
		if (instance == null) {
			instance = new ShopTableTypeDAO();
		}
		return instance;
	}

	/**
	 * Takes the type off the tables that have it, then deletes it.
	 */
	@Override
	public void delete(Object type, Session session) {
		inTransaction(session, s -> {
			List<ShopTable> tables = s.createCriteria(ShopTable.class).createAlias("types", "type").add(Restrictions.eq("type.id", ((ShopTableType) type).getId())).list(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			for (ShopTable table : tables) {
				table.getTypes().remove(type);
			}
			super.delete(type, s);
		});
	}
}
