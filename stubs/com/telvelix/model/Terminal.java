/* Stand-in for the host POS program's Terminal (not the real host code): this terminal's settings. */
package com.telvelix.model;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.MapKeyColumn;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;

@Entity
public class Terminal extends BaseEntity implements PropertyOwner {

	@ElementCollection(fetch = FetchType.EAGER)
	@Fetch(FetchMode.SELECT)
	@CollectionTable(name = "TERMINAL_PROPERTIES", joinColumns = @JoinColumn(name = "TERMINAL_ID"))
	@MapKeyColumn(name = "PROP_KEY")
	@Column(name = "PROP_VALUE", length = 2000)
	private Map<String, String> properties = new HashMap<>();

	@Override
	public Map<String, String> getProperties() {
		return properties;
	}
}
