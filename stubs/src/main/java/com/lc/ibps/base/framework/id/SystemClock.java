// Small replacement of outside code: the system clock.
package com.lc.ibps.base.framework.id;

public class SystemClock {

	/**
	 * The current time in milliseconds.
	 */
	public static long now() {
		return System.currentTimeMillis();
	}
}
