/* Stand-in for the host POS program's UserPermission (not the real host code). */
package com.telvelix.model;

import java.util.Arrays;
import java.util.List;

/**
 * A permission, known by its name (what a user's stored permissions hold).
 */
public final class UserPermission {

	public static final UserPermission TABLE_BOOKING = new UserPermission("Table Booking"); //$NON-NLS-1$
	public static final UserPermission SPLIT_TICKET = new UserPermission("Split Ticket"); //$NON-NLS-1$

	private final String name;

	private UserPermission(String name) {
		this.name = name;
	}

	public static List<UserPermission> all() {
		return Arrays.asList(TABLE_BOOKING, SPLIT_TICKET);
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
