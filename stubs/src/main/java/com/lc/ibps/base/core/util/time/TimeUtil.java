// Small replacement of outside code: time arithmetic.
package com.lc.ibps.base.core.util.time;

import java.util.Calendar;

public class TimeUtil {

	/**
	 * The time (milliseconds) that lies amount units of the Calendar field (e.g. 12, minutes)
	 * after the given time.
	 */
	public static long getNextTime(int field, int amount, long time) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		calendar.add(field, amount);
		return calendar.getTimeInMillis();
	}
}
