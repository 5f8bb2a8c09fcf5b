/* Stand-in for the host POS program's ShopFloorTemplate (not the real host code). */
package com.telvelix.model;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
public class ShopFloorTemplate extends BaseEntity implements PropertyOwner {

	private String name;

	@ManyToOne
	@JoinColumn(name = "FLOOR_ID")
	private ShopFloor floor;

	private boolean defaultFloor;

	@ElementCollection(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	@CollectionTable(name = "SHOP_FLOOR_TEMPLATE_PROPERTIES", joinColumns = @JoinColumn(name = "TEMPLATE_ID"))
	@MapKeyColumn(name = "PROP_KEY")
	@Column(name = "PROP_VALUE", length = 2000)
	private Map<String, String> properties = new HashMap<>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFloor(ShopFloor floor) {
		this.floor = floor;
	}

	public boolean isDefaultFloor() {
		return defaultFloor;
	}

	public void setDefaultFloor(boolean defaultFloor) {
		this.defaultFloor = defaultFloor;
	}

	@Override
	public Map<String, String> getProperties() {
		return properties;
	}

	@Override
	public String toString() {
		return name;
	}
}
