package com.lc.ibps.bpmn.model.setting;

import java.io.Serializable;

/**
 * 催办的一项人员设置（催办的 userSettings JSON 中的一项）。
 * <p>
 * type 为 script 时 content 为返回人员的脚本；为 handledBy 或 pendingApprover 时 content 为节点ID。
 * </p>
 */
public class BpmReminderIdentity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String type;
	private String content;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Read together with type; the same string is a script or a node ID depending on it.
	 */
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
