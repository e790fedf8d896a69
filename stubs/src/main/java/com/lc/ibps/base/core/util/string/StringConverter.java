// Small replacement of outside code: conversions of text to values.
package com.lc.ibps.base.core.util.string;

/**
 * 文本转换
 */
public class StringConverter {

	/**
	 * 文本转整数，空文本或不是整数时为 null
	 */
	public static Integer toInteger(String s) {
		if (s == null || s.trim().isEmpty()) {
			return null;
		}
		try {
			return Integer.valueOf(s.trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}
}
