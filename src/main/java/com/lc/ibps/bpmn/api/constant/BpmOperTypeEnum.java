/*
 * Names the operation types written to the process operation log, each with a key and a Chinese
 * label.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 流程操作日志的操作类型
 */
public enum BpmOperTypeEnum {
	START("start", "启动流程"),
	CALL_START("callStart", "启动外部子流程"),
	SAVE_DRAFT("saveDraft", "保存草稿"),
	SUSPEND("suspend", "挂起"),
	RECOVER("recover", "恢复"),
	MANUAL_END("manualEnd", "人工终止"),
	DROP_INST("dropInst", "删除实例"),
	REJECT("reject", "驳回"),
	REJECT_TO_PREVIOUS("rejectToPrevious", "驳回上一步"),
	REJECT_TO_START("rejectToStart", "驳回发起人"),
	REVOKE("revoke", "撤回"),
	/**
	 * The constant is named SHFIT while its key is shift, so code using the constant name and data
	 * holding the key use different spellings.
	 */
	SHFIT("shift", "转办"),
	FLOW_HISTORY("flowHistory", "查看审批历史"),
	CLEAN_DATA("cleanData", "清除测试数据");

	private final String key;
	private final String value;

	BpmOperTypeEnum(String key, String value) {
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
