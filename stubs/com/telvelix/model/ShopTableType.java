/* Stand-in for the host POS program's ShopTableType (not the real host code). */
package com.telvelix.model;

import javax.persistence.Entity;

@Entity
public class ShopTableType extends BaseEntity {

	private String name;

	private String description;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return name;
	}
}
