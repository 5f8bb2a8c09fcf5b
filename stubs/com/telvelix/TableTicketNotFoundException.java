/* Stand-in for the host POS program's TableTicketNotFoundException (not the real host code). */
package com.telvelix;

/**
 * A table names a ticket that is not stored.
 */
public class TableTicketNotFoundException extends RuntimeException {

	public TableTicketNotFoundException(String message) {
		super(message);
	}
}
