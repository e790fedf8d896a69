/*
 * Enumerates the six kinds of process message, each with a key and a Chinese label; bpmnApproval,
 * taskComplete and bpmnBack are also TemplateType keys.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 流程消息的类型，key 随消息一起发送。
 */
public enum FwMessageType {
	BPMN_APPROVAL("bpmnApproval", "待审批通知"),
	TASK_COMPLETE("taskComplete", "办结通知"),
	BPMN_BACK("bpmnBack", "退回通知"),
	BPMN_UPLOAD_FILE("bpmnUploadFile", "更新附件通知"),
	BPMN_CARBON_COPY("bpmnCarbonCopy", "抄送通知"),
	BPMN_REMINDER("bpmnReminder", "催办通知");

	private final String key;
	private final String value;

	FwMessageType(String key, String value) {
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
