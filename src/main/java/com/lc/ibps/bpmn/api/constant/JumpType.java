/*
 * Contains one jump type, common, for ordinary flow along the diagram, with its key and Chinese
 * label.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 流程启动的跳转类型。
 */
public enum JumpType {
	/**
	 * 按流程图正常流转
	 */
	COMMON("common", "正常跳转");

	private final String key;
	private final String value;

	JumpType(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
