// Small replacement of outside code: date helpers, over hutool's.
package com.lc.ibps.base.core.util.time;

import java.util.Date;

import cn.hutool.core.date.DatePattern;

public class DateUtil {

	/**
	 * The current time as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String getCurrentTime() {
		return getCurrentTime(DatePattern.NORM_DATETIME_PATTERN);
	}

	/**
	 * The current time in the given pattern, e.g. "yyyy-MM-dd".
	 */
	public static String getCurrentTime(String pattern) {
		return cn.hutool.core.date.DateUtil.format(new Date(), pattern);
	}
}
