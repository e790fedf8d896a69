/*
 * Records one reminder sent for a task, tied to its definition, instance, task and user, as a
 * serializable bean. The full constructor fills every stored field in one call. remindTimes is set
 * only afterwards, for counts grouped by user or instance.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * <pre> 
 * 描述：任务催办记录
 * </pre>
 */
public class BpmTaskReminderRecPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String procDefId;
	private String taskId;
	private Date remindTime;
	private String userId;
	private String procInstId;
	private Short remindType;

	// 不存库：按用户或实例统计的催办次数
	private Integer remindTimes;

	/**
	 * Leaves every field null, to be filled through the setters.
	 */
	public BpmTaskReminderRecPo() {
	}

	/**
	 * Sets the seven stored fields from the parameters; remindTimes stays null.
	 */
	public BpmTaskReminderRecPo(String id, String procDefId, String taskId, Date remindTime, String userId, String procInstId, Short remindType) {
		this.id = id;
		this.procDefId = procDefId;
		this.taskId = taskId;
		this.remindTime = remindTime;
		this.userId = userId;
		this.procInstId = procInstId;
		this.remindType = remindType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	/**
	 * Returns the held Date itself, so changing it changes this record too.
	 */
	public Date getRemindTime() {
		return remindTime;
	}

	public void setRemindTime(Date remindTime) {
		this.remindTime = remindTime;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public Short getRemindType() {
		return remindType;
	}

	public void setRemindType(Short remindType) {
		this.remindType = remindType;
	}

	public Integer getRemindTimes() {
		return remindTimes;
	}

	public void setRemindTimes(Integer remindTimes) {
		this.remindTimes = remindTimes;
	}
}
