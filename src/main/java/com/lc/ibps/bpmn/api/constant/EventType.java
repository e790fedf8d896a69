/*
 * Defines a single event type, the end event, pairing its key with a Chinese label.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 流程通知插件中的事件类型。
 */
public enum EventType {
	END_EVENT("endEvent", "结束事件");

	private final String key;
	private final String value;

	EventType(String key, String value) {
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
