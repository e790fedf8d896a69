// Small replacement of outside code: handing the logging context (MDC) between threads.
package com.lc.ibps.base.core.util;

import java.util.Map;

import org.slf4j.MDC;

public class LogUtil {

	/**
	 * A copy of this thread's MDC values, null when there are none.
	 */
	public static Map<String, String> getMDC() {
		return MDC.getCopyOfContextMap();
	}

	/**
	 * Replaces this thread's MDC values with the given ones; null clears them.
	 */
	public static void setMDC(Map<String, String> context) {
		if (context == null) {
			MDC.clear();
		} else {
			MDC.setContextMap(context);
		}
	}
}
