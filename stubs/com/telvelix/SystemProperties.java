/* Stand-in for the host POS program's SystemProperties (not the real host code). */
package com.telvelix;

public class SystemProperties {

	public static boolean isShowTableReservation() {
		return Boolean.parseBoolean(System.getProperty("floorplan.showTableReservation", "true"));
	}

	public static boolean isForeTees() {
		return Boolean.getBoolean("floorplan.foreTees");
	}
}
