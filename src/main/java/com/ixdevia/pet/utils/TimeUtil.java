/*
 * Day boundaries and a day label, all built on the default-timezone Calendar.
 */
package com.ixdevia.pet.utils;

import com.ixdevia.pet.constant.SystemContant;

import java.util.Calendar;
import java.util.Date;

public class TimeUtil {
	private TimeUtil() {
	}

	/**
	 * 00:00:00.000 of the given day.
	 */
	public static Date getDateWithoutTime(Date date) {
		// Calendar.getInstance uses the default time zone, so the boundaries are those of the
		// device's local day.
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	/**
	 * 23:59:59.999 of the given day.
	 */
	public static Date getDateWithoutTimeEnd(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Together with getDateWithoutTime this gives an inclusive range that covers every
		// millisecond of the same day.
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND, 59);
		c.set(Calendar.MILLISECOND, 999);
		return c.getTime();
	}

	/**
	 * The day for display, in SystemContant.timeFormat6.
	 */
	public static String getDateString(Calendar calendar) {
		return SystemContant.timeFormat6.format(calendar.getTime());
	}
}
