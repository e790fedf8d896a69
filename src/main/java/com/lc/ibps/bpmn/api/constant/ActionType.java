/*
 * Lists task actions, each pairing a key string with a Chinese display label; no lookup by key is
 * provided here, so turning a key back into a constant is left to callers.
 */
package com.lc.ibps.bpmn.api.constant;

/**
 * 任务操作类型，key 与同名操作的按钮别名相同
 */
public enum ActionType {
	APPROVE("approve", "审批"),
	REJECT("reject", "驳回"),
	REJECT_TO_PREVIOUS("rejectToPrevious", "驳回上一步"),
	REJECT_TO_START("rejectToStart", "驳回发起人"),
	REVOKE("revoke", "撤回"),
	END_PROCESS("endProcess", "终止流程"),
	UPLOAD_ATTA("uploadAtta", "上传附件"),
	INFORM_UPDATE_ATTA("informUpdateAtta", "通知修改附件"),
	SQWJ_DOWNLOAD("sqwjDownload", "授权文件下载"),
	OTHER("other", "其他");

	private final String key;
	private final String value;

	ActionType(String key, String value) {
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
