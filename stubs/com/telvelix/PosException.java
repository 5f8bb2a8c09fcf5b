/* Stand-in for the host POS program's PosException (not the real host code). */
package com.telvelix;

public class PosException extends RuntimeException {

	private String details;

	public PosException(String message) {
		super(message);
	}

	public String getDetails() {
		return details;
	}
}
