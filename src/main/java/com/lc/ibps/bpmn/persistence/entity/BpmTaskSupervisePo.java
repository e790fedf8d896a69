/*
 * Holds a supervise setting attached to one task reminder, as a serializable bean with plain
 * accessors.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;

/**
 * 
 * <pre> 
 * 描述：任务督办设置
 * </pre>
 */
public class BpmTaskSupervisePo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Id of the BpmTaskReminderPo this row belongs to. BpmTaskSuperviseRepository.findByReminderId
	 * selects on it, so several rows may share one reminder.
	 */
	private String reminderId;
	private String userSettings;
	private String msgId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getReminderId() {
		return reminderId;
	}

	public void setReminderId(String reminderId) {
		this.reminderId = reminderId;
	}

	public String getUserSettings() {
		return userSettings;
	}

	public void setUserSettings(String userSettings) {
		this.userSettings = userSettings;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
}
