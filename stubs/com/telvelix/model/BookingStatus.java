/* Stand-in for the host POS program's BookingStatus (not the real host code). */
package com.telvelix.model;

public enum BookingStatus {
	Complete
}
