/* Stand-in for the host POS program's Outlet (not the real host code). */
package com.telvelix.model;

import javax.persistence.Entity;

@Entity
public class Outlet extends BaseEntity {

	private String name;

	@Override
	public String toString() {
		return name;
	}
}
