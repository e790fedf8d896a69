// Small replacement of outside code: string tests.
package com.lc.ibps.base.core.util.string;

public class StringValidator {

	/**
	 * True for null, a blank string and "0" (the id the platform gives "none", e.g. no parent).
	 */
	public static boolean isZeroEmpty(String s) {
		return s == null || s.trim().isEmpty() || "0".equals(s.trim());
	}
}
