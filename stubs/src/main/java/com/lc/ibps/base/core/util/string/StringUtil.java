// Small replacement of outside code: string helpers.
package com.lc.ibps.base.core.util.string;

import java.util.Arrays;
import java.util.stream.Collectors;

public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	/**
	 * Concatenates the values, null as "null".
	 */
	public static String build(Object... values) {
		StringBuilder sb = new StringBuilder();
		for (Object v : values) {
			sb.append(v);
		}
		return sb.toString();
	}

	/**
	 * The non-empty parts of s between the separators; an empty array for a null string.
	 */
	public static String[] split(String s, String separator) {
		if (s == null) {
			return new String[0];
		}
		return Arrays.stream(s.split(java.util.regex.Pattern.quote(separator))).filter(p -> !p.isEmpty()).toArray(String[]::new);
	}

	public static String joinWith(String separator, Object... values) {
		return Arrays.stream(values).map(String::valueOf).collect(Collectors.joining(separator));
	}
}
