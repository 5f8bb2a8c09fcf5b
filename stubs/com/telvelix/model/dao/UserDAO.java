/* Stand-in for the host POS program's UserDAO (not the real host code). */
package com.telvelix.model.dao;

import com.telvelix.model.User;

public class UserDAO extends BaseDAO<User> {

	private static UserDAO instance;

	public UserDAO() {
		super(User.class);
	}

	public static UserDAO getInstance() {
		if (instance == null) {
			instance = new UserDAO();
		}
		return instance;
	}
}
