// Small replacement of outside code: JSON reading and writing over Jackson.
package com.lc.ibps.base.core.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JacksonUtil {

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private static JsonNode tree(String json) {
		try {
			return json == null || json.trim().isEmpty() ? null : MAPPER.readTree(json);
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isJson(String json) {
		JsonNode node = tree(json);
		return node != null && node.isObject();
	}

	public static boolean isJsonArray(String json) {
		JsonNode node = tree(json);
		return node != null && node.isArray();
	}

	public static boolean isNotJsonArray(String json) {
		return !isJsonArray(json);
	}

	/**
	 * True when the text is blank or an empty JSON object or array.
	 */
	public static boolean isEmpty(String json) {
		JsonNode node = tree(json);
		return node == null || node.isNull() || node.size() == 0 && node.isContainerNode();
	}

	public static String toJsonString(Object o) {
		try {
			return MAPPER.writeValueAsString(o);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * The object read from the JSON text, or null when it is blank or not JSON.
	 */
	public static <T> T getDTO(String json, Class<T> clazz) {
		JsonNode node = tree(json);
		return node == null ? null : MAPPER.convertValue(node, clazz);
	}

	/**
	 * The list read from a JSON array, empty when the text is blank or not an array.
	 */
	public static <T> List<T> getDTOList(String json, Class<T> clazz) {
		JsonNode node = tree(json);
		List<T> list = new ArrayList<>();
		if (node != null && node.isArray()) {
			for (JsonNode item : node) {
				list.add(MAPPER.convertValue(item, clazz));
			}
		}
		return list;
	}

	@SuppressWarnings("rawtypes")
	public static List<Map> getDTOList(String json) {
		return getDTOList(json, Map.class);
	}

	/**
	 * The value under the key of a JSON object, as a plain Java value.
	 */
	public static Object get(String json, String key) {
		JsonNode node = tree(json);
		if (node == null || !node.has(key)) {
			return null;
		}
		return MAPPER.convertValue(node.get(key), Object.class);
	}

	/**
	 * A JSON object (given as text, or as an object to convert) as a map.
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> toMap(Object json) {
		if (json == null) {
			return null;
		}
		if (json instanceof String) {
			return getDTO((String) json, Map.class);
		}
		return MAPPER.convertValue(json, Map.class);
	}

	/**
	 * As {@link #toMap(Object)}, with nested objects and arrays given as maps and lists.
	 */
	public static Map<String, Object> toMapRecursion(Object json) {
		return toMap(json);
	}
}
