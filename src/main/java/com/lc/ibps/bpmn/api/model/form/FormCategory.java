/*
 * Maps each form kind to its stored text value, and maps a text value back to its kind.
 */
package com.lc.ibps.bpmn.api.model.form;

/**
 * 表单类型
 */
public enum FormCategory {
	/** 在线表单 */
	INNER("inner"),
	/** URL 表单（键值对数据） */
	URL_LOAD("urlLoad"),
	/** iframe 表单 */
	FRAME("frame"),
	/** 无表单 */
	NONE("none");

	private final String value;

	FormCategory(String value) {
		this.value = value;
	}

	public String value() {
		return value;
	}

	/**
	 * 按值取表单类型，没有时返回 null
	 */
	public static FormCategory get(String value) {
		// Linear scan over the four constants; each constant's value is non-null, so a null
		// argument returns null instead of throwing. Matching is case-sensitive: get("frame")
		// gives FRAME, get("Frame") gives null.
		for (FormCategory category : values()) {
			if (category.value.equals(value)) {
				return category;
			}
		}
		return null;
	}
}
