/* Stand-in for the host POS program's VersionInfo (not the real host code). */
package com.telvelix.versioning;

public class VersionInfo {

	public static String getAppName() {
		return "POS"; //$NON-NLS-1$
	}
}
