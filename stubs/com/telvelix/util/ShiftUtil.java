/* Stand-in for the host POS program's ShiftUtil (not the real host code). */
package com.telvelix.util;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

public class ShiftUtil {

	/**
	 * A shift time as hours and minutes, e.g. "05:30 PM"; empty when unset.
	 */
	public static String buildShiftTimeRepresentation(Date time) {
		return time == null ? "" : DateFormatUtils.format(time, "hh:mm a"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
