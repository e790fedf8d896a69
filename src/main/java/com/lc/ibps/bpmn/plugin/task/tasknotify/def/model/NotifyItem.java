/*
 * Describes one notify entry read from JSON: an event key, a message template id, and the rules
 * that pick the recipients.
 */
package com.lc.ibps.bpmn.plugin.task.tasknotify.def.model;

import com.lc.ibps.bpmn.api.model.node.UserAssignRule;

import java.io.Serializable;
import java.util.List;

/**
 * 通知项：在某个事件上，按消息模板通知人员规则算出的人
 */
public class NotifyItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 事件类型，EventType 的 key，如 endEvent */
	private String eventType;
	/** 消息模板ID */
	private String msgId;
	/** 接收人规则 */
	private List<UserAssignRule> userAssignRules;

	public String getEventType() {
		return eventType;
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	/**
	 * Null unless set, since the field has no initial value; the held list is returned as is.
	 */
	public List<UserAssignRule> getUserAssignRules() {
		return userAssignRules;
	}

	public void setUserAssignRules(List<UserAssignRule> userAssignRules) {
		this.userAssignRules = userAssignRules;
	}
}
