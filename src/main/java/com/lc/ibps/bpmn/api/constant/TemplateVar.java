/*
 * Names the placeholders available to message templates, from system addresses through instance,
 * task, node, token, system and tenant values, each with a Chinese label; no lookup by key is
 * provided.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 消息模板中的变量名；地址类变量同时是配置项的名称。
 */
public enum TemplateVar {
	BASE_URL("baseUrl", "系统地址"),
	WECHAT_BASE_URL("wechatBaseUrl", "微信地址"),
	DINGTALK_BASE_URL("dingTalkBaseUrl", "钉钉地址"),
	INST_ID("instId", "流程实例ID"),
	INST_SUBJECT("instSubject", "流程实例标题"),
	TASK_ID("taskId", "任务ID"),
	TASK_SUBJECT("taskSubject", "任务标题"),
	NODE_NAME("nodeName", "节点名称"),
	CAUSE("cause", "原因"),
	ACCESS_TOKEN("accessToken", "访问令牌"),
	SYSTEM_ID("systemId", "系统ID"),
	TENANT_ID("tenantId", "租户ID");

	private final String key;
	private final String value;

	TemplateVar(String key, String value) {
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
