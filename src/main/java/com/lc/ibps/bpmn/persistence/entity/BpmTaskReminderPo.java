/*
 * Carries one task reminder setting of a process definition, both as a stored row and as the
 * IReminderDef that reminder logic reads. Every accessor is a plain get or set with no checks or
 * defaults, so any field may be null until it is set. The attached BpmTaskSupervisePo is held on
 * the object but not stored with it. Supervise rows point back to this reminder through their
 * reminderId, which is how BpmTaskSuperviseRepository.findByReminderId finds them.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.bpmn.api.model.node.IReminderDef;

import java.io.Serializable;

/**
 * 
 * <pre> 
 * 描述：任务催办设置，按流程定义保存；节点ID为空的是全局催办
 * </pre>
 */
public class BpmTaskReminderPo implements IReminderDef, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String procDefId;
	private String nodeId;
	private String name;
	private String relNodeId;
	private String relNodeEvent;
	private String relTimeType;
	private String cronExpression;
	/**
	 * startTime, interval and dueTime are boxed, so an unset value reads as null rather than 0.
	 * Unboxing one in arithmetic then throws NullPointerException.
	 */
	private Integer startTime;
	private Integer interval;
	private Integer dueTime;
	/**
	 * Held as Short, so the send count cannot go above 32767.
	 */
	private Short sendTimes;
	private String msgId;
	private String userSettings;

	// 不存库：催办的督办设置
	private BpmTaskSupervisePo supervise;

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

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRelNodeId() {
		return relNodeId;
	}

	public void setRelNodeId(String relNodeId) {
		this.relNodeId = relNodeId;
	}

	public String getRelNodeEvent() {
		return relNodeEvent;
	}

	public void setRelNodeEvent(String relNodeEvent) {
		this.relNodeEvent = relNodeEvent;
	}

	public String getRelTimeType() {
		return relTimeType;
	}

	public void setRelTimeType(String relTimeType) {
		this.relTimeType = relTimeType;
	}

	public String getCronExpression() {
		return cronExpression;
	}

	public void setCronExpression(String cronExpression) {
		this.cronExpression = cronExpression;
	}

	public Integer getStartTime() {
		return startTime;
	}

	public void setStartTime(Integer startTime) {
		this.startTime = startTime;
	}

	public Integer getInterval() {
		return interval;
	}

	public void setInterval(Integer interval) {
		this.interval = interval;
	}

	public Integer getDueTime() {
		return dueTime;
	}

	public void setDueTime(Integer dueTime) {
		this.dueTime = dueTime;
	}

	public Short getSendTimes() {
		return sendTimes;
	}

	public void setSendTimes(Short sendTimes) {
		this.sendTimes = sendTimes;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public String getUserSettings() {
		return userSettings;
	}

	public void setUserSettings(String userSettings) {
		this.userSettings = userSettings;
	}

	/**
	 * Null until setSupervise is called; the same instance is returned, not a copy.
	 */
	public BpmTaskSupervisePo getSupervise() {
		return supervise;
	}

	public void setSupervise(BpmTaskSupervisePo supervise) {
		this.supervise = supervise;
	}
}
