package com.zallador.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time helpers.
 */
public final class TimeUtils {

	private TimeUtils() {
	}

	/**
	 * @return the current time, down to the millisecond, in a form usable in file names
	 */
	public static String getTimeStamp() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
	}
}
