/*
 * Enumerates the states an approval record can hold, from start and pending through each decision
 * to completion or termination, with a reverse lookup from the stored key.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 审批记录（节点）的状态，key 为审批记录中保存的值。
 * 办理任务时记录的是办理动作名，故动作名也在其中（agree、oppose、reject…）。
 */
public enum NodeStatus {
	START("start", "发起"),
	PENDING("pending", "待审批"),
	AGREE("agree", "同意"),
	OPPOSE("oppose", "反对"),
	ABANDON("abandon", "弃权"),
	REJECT("reject", "驳回"),
	REJECT_TO_START("rejectToStart", "驳回发起人"),
	REJECT_TO_PREVIOUS("rejectToPrevious", "驳回上一步"),
	REVOKE("revoke", "撤回"),
	COMPLETE("complete", "完成"),
	SKIP("skip", "跳过"),
	AUTOTASK("autoTask", "自动执行"),
	CALL_SUB_PROC("callSubProc", "外部子流程"),
	SIGN_PASS("signPass", "会签通过"),
	SIGN_NO_PASS("signNoPass", "会签不通过"),
	MANUAL_END("manualEnd", "人工终止");

	private final String key;
	private final String value;

	NodeStatus(String key, String value) {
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
	 * 按 key 取状态，没有对应的状态时返回 null。
	 */
	public static NodeStatus fromKey(String key) {
		// Linear, case-sensitive scan: fromKey("agree") gives AGREE, "Agree" gives null, and a
		// null key also gives null because equals(null) is false.
		for (NodeStatus status : values()) {
			if (status.key.equals(key)) {
				return status;
			}
		}
		return null;
	}
}
