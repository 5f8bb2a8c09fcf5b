/* Stand-in for the host POS program's TicketAlreadyExistsException (not the real host code). */
package com.telvelix.util;

/**
 * A new ticket was asked for on a table that already has one.
 */
public class TicketAlreadyExistsException extends Exception {

	public TicketAlreadyExistsException(String message) {
		super(message);
	}
}
