/*
 * Enumerates the five lifecycle states of a process instance with their Chinese labels.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 流程实例状态，key 为保存在实例表 status 列中的值
 */
public enum ProcInstStatus {
	STATUS_DRAFT("draft", "草稿"),
	STATUS_RUNNING("running", "运行中"),
	STATUS_SUSPEND("suspend", "挂起"),
	STATUS_END("end", "结束"),
	/**
	 * This key is all lower case, manualend, unlike the manualEnd key in NodeStatus.
	 */
	STATUS_MANUAL_END("manualend", "人工结束");

	private final String key;
	private final String value;

	ProcInstStatus(String key, String value) {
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
