/*
 * Maps the BPMN element kinds a process can contain to constants with Chinese labels, and finds a
 * constant from its element name.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 流程节点类型，key 为 BPMN 元素名
 */
public enum NodeType {
	START("start", "开始节点"),
	END("end", "结束节点"),
	USERTASK("userTask", "任务节点"),
	SIGNTASK("signTask", "会签节点"),
	EXCLUSIVEGATEWAY("exclusiveGateway", "分支网关"),
	PARALLELGATEWAY("parallelGateway", "同步网关"),
	INCLUSIVEGATEWAY("inclusiveGateway", "条件同步网关"),
	SUBPROCESS("subProcess", "内嵌子流程"),
	CALLACTIVITY("callActivity", "外部子流程"),
	SCRIPTTASK("scriptTask", "脚本任务"),
	SERVICETASK("serviceTask", "服务任务"),
	RECEIVETASK("receiveTask", "接收任务"),
	SENDTASK("sendTask", "发送任务");

	private final String key;
	private final String value;

	NodeType(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * 按 key 取节点类型，没有时返回 null
	 */
	public static NodeType get(String key) {
		// Exact, case-sensitive match: get("userTask") returns USERTASK, while get("usertask") or
		// get(null) returns null.
		for (NodeType type : values()) {
			if (type.key.equals(key)) {
				return type;
			}
		}
		return null;
	}
}
