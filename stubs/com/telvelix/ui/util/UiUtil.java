/* Stand-in for the host POS program's UiUtil (not the real host code). */
package com.telvelix.ui.util;

import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.jdesktop.swingx.JXDatePicker;

public class UiUtil {

	/** A date picker set to the first day of this month. */
	public static JXDatePicker getCurrentMonthStart() {
		return new JXDatePicker(getMonthStart());
	}

	/** A date picker set to the last day of this month. */
	public static JXDatePicker getCurrentMonthEnd() {
		return new JXDatePicker(DateUtils.addDays(DateUtils.addMonths(getMonthStart(), 1), -1));
	}

	private static Date getMonthStart() {
		return DateUtils.truncate(new Date(), Calendar.MONTH);
	}
}
