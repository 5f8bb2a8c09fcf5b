/* Stand-in for the host POS program's OrderType (not the real host code). */
package com.telvelix.model;

import javax.persistence.Entity;

@Entity
public class OrderType extends BaseEntity {

	private String name;

	private boolean barTab;

	private boolean showTableSelection;

	private boolean enableReorder;

	public OrderType() {
	}

	public OrderType(String name, boolean showTableSelection, boolean barTab, boolean enableReorder) {
		this.name = name;
		this.showTableSelection = showTableSelection;
		this.barTab = barTab;
		this.enableReorder = enableReorder;
	}

	public String getName() {
		return name;
	}

	public boolean isBarTab() {
		return barTab;
	}

	public boolean isShowTableSelection() {
		return showTableSelection;
	}

	public boolean isEnableReorder() {
		return enableReorder;
	}

	@Override
	public String toString() {
		return name;
	}
}
