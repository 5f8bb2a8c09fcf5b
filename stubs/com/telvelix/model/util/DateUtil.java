/* Stand-in for the host POS program's DateUtil (not the real host code). */
package com.telvelix.model.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;

public class DateUtil {

	public static Date startOfDay(Date date) {
		return DateUtils.truncate(date, Calendar.DATE);
	}

	/**
	 * The last millisecond of the date's day.
	 */
	public static Date endOfDay(Date date) {
		return DateUtils.addMilliseconds(DateUtils.addDays(startOfDay(date), 1), -1);
	}

	public static String formatFullDateAndTimeAsString(Date date) {
		return date == null ? "" : new SimpleDateFormat("MMM dd, yyyy hh:mm a").format(date); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
