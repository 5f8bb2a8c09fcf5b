/* Stand-in for the host POS program's CustomerSelectorFactory (not the real host code). */
package com.telvelix.customer;

import com.telvelix.model.OrderType;

public class CustomerSelectorFactory {

	/** The customer picker; this stand-in offers the same one for every order type. */
	public static CustomerSelectorDialog createCustomerSelectorDialog(OrderType orderType) {
		return new CustomerSelectorDialog();
	}
}
