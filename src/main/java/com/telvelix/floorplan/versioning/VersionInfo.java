/*
 * Holds the application name, display version and numeric version as constants and exposes them
 * through static getters, parsing the numeric one on request.
 */
package com.telvelix.floorplan.versioning;

public class VersionInfo {

	private static final String appName = "Floorplan"; //$NON-NLS-1$

	private static final String version = "1.6.13"; //$NON-NLS-1$

	private static final String numericVersion = "1554"; //$NON-NLS-1$

	public static String getAppName() {
		return appName;
	}

	public static String getVersion() {
		return version;
	}

	/**
	 * Parses the stored string on every call, so "1554" yields the int 1554.
	 */
	public static int getNumericVersion() {
		return Integer.parseInt(numericVersion);
	}
}
