/*
 * Lists the message template kinds with keys and Chinese labels; bpmnApproval, bpmnBack and
 * taskComplete are the same strings used as FwMessageType keys.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 流程消息模板的类型。
 */
public enum TemplateType {
	BPMN_APPROVAL("bpmnApproval", "审批提醒"),
	BPMN_BACK("bpmnBack", "驳回提醒"),
	BPMN_RECOVER("bpmnRecover", "撤销提醒"),
	BPMN_AGENT("bpmnAgent", "代理任务审批"),
	BPMN_DELEGATE("bpmnDelegate", "代理任务通知委托人"),
	TASK_COMPLETE("taskComplete", "任务完成通知"),
	PROCESS_END("processEnd", "流程结束通知");

	private final String key;
	private final String value;

	TemplateType(String key, String value) {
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
