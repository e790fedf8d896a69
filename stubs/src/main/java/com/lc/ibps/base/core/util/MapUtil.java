// Small replacement of outside code: typed reads from maps.
package com.lc.ibps.base.core.util;

import java.util.Map;

/**
 * Map 取值工具，map 为 null 时按没有该键处理
 */
public class MapUtil {

	/**
	 * 键的值，按接收方的类型返回
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(Map<?, ?> map, String key) {
		return map == null ? null : (T) map.get(key);
	}

	/**
	 * 键的值，转换为给定类型（String、Integer、Boolean 可从文本或数字转换）；
	 * 没有值时返回默认值，类型为 null 时不转换
	 */
	@SuppressWarnings("unchecked")
	public static <T> T get(Map<?, ?> map, String key, Class<T> clazz, T defaultValue) {
		Object value = map == null ? null : map.get(key);
		if (value == null) {
			return defaultValue;
		}
		if (clazz == null || clazz.isInstance(value)) {
			return (T) value;
		}
		if (clazz == String.class) {
			return (T) value.toString();
		}
		if (clazz == Integer.class) {
			return (T) (value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(value.toString().trim()));
		}
		if (clazz == Boolean.class) {
			return (T) Boolean.valueOf(value.toString().trim());
		}
		return clazz.cast(value);
	}

	public static String getString(Map<?, ?> map, String key) {
		return get(map, key, String.class, null);
	}

	public static Integer getInteger(Map<?, ?> map, String key) {
		return get(map, key, Integer.class, null);
	}
}
