/*
 * Shared date patterns for formatting and parsing. All use the device's default locale and time
 * zone, since none is given.
 */
package com.ixdevia.pet.constant;

import java.text.SimpleDateFormat;

/**
 * Date formats shared by the app. SimpleDateFormat is not thread-safe; the callers use them from
 * one thread at a time.
 */
public class SystemContant {
	private SystemContant() {
	}

	/** Date and time to the second, e.g. the last sync time. */
	public static final SimpleDateFormat timeFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/** Date for display. */
	public static final SimpleDateFormat timeFormat6 = new SimpleDateFormat("yyyy-MM-dd");
	/** Server sport record times. */
	public static final SimpleDateFormat timeFormat9 = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Date only without separators, e.g. "yyyyMMdd"; parse throws ParseException for text that
	 * does not start with this pattern.
	 */
	public static final SimpleDateFormat timeFormat10 = new SimpleDateFormat("yyyyMMdd");
}
