/*
 * Looks up floor-plan UI text in the com.telvelix.floorplan.messages resource bundle, which is
 * loaded once when the class initializes.
 */
package com.telvelix.floorplan;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.telvelix.floorplan.messages"; //$NON-NLS-1$

	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key comes back between exclamation marks, e.g. "ShowFloorsAction.0"
			// becomes "!ShowFloorsAction.0!", so callers get neither null nor an exception.
			return '!' + key + '!';
		}
	}
}
