/* Stand-in for the host POS program's ShopTableStatusDAO (not the real host code). */
package com.telvelix.model.dao;

import com.telvelix.model.ShopTableStatus;

public class ShopTableStatusDAO extends BaseDAO<ShopTableStatus> {

	private static ShopTableStatusDAO instance;

	public ShopTableStatusDAO() {
		super(ShopTableStatus.class);
	}

	public static ShopTableStatusDAO getInstance() {
		if (instance == null) {
			instance = new ShopTableStatusDAO();
		}
		return instance;
	}
}
