/* Stand-in for the host POS program's AppProperties (not the real host code). */
package com.telvelix.config;

import com.telvelix.versioning.VersionInfo;

public class AppProperties {

	public static String getAppName() {
		return VersionInfo.getAppName();
	}
}
