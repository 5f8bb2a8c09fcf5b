/* Stand-in for the host POS program's TableStatus (not the real host code). */
package com.telvelix.model;

public enum TableStatus {
	Available, Booked, Seat, Serving, Disable
}
