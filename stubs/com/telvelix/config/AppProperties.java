/* Stand-in for the host POS program's AppProperties (not the real host code). */
package com.telvelix.config;

public class AppProperties {

	public static String getAppName() {
		return "POS";
	}
}
