/* Stand-in for the host POS program's PosLog (not the real host code). */
package com.telvelix;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logs through java.util.logging, on a logger named by the source class.
 */
public class PosLog {

	public static void info(Class<?> source, String message) {
		log(source, Level.INFO, message, null);
	}

	public static void error(Class<?> source, Throwable cause) {
		log(source, Level.SEVERE, String.valueOf(cause.getMessage()), cause);
	}

	public static void error(Class<?> source, String message, Throwable cause) {
		log(source, Level.SEVERE, message, cause);
	}

	private static void log(Class<?> source, Level level, String message, Throwable cause) {
		Logger.getLogger(source.getName()).logp(level, source.getName(), null, message, cause);
	}
}
