/*
 * Two display states with keys and labels; nothing in this enum decides which state applies to a
 * given instance.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 已办、抄送列表中显示的流程实例状态：实例还有待办即运行中，否则已结束。
 */
public enum FmProcInstStatus {
	STATUS_RUNNING("running", "运行中"),
	STATUS_END("end", "已结束");

	private final String key;
	private final String value;

	FmProcInstStatus(String key, String value) {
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
