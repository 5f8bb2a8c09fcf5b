/* Stand-in for the host POS program's OrderServiceFactory (not the real host code). */
package com.telvelix.extension;

public class OrderServiceFactory {

	private static final OrderService orderService = new OrderService();

	public static OrderService getOrderService() {
		return orderService;
	}
}
