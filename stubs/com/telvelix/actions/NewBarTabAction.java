/* Stand-in for the host POS program's NewBarTabAction (not the real host code). */
package com.telvelix.actions;

import com.telvelix.model.OrderType;
import com.telvelix.model.ShopTable;

import java.awt.Window;
import java.util.List;
import java.util.stream.Collectors;

public class NewBarTabAction extends ShowGivenAction {

	public NewBarTabAction(OrderType orderType, List<ShopTable> tables, Window parent) {
		super("New bar tab", "order type " + orderType + ", tables " + tables.stream().map(ShopTable::getTableNumber).collect(Collectors.toList())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
