/*
 * Serializable holder for one change of a task, recording task and instance ids, change type,
 * status, owner and executor, a parentId, a comment and three timestamps. Beside those it carries
 * two working values: a delete-before-save flag and the list of assignee records for this change.
 * Accessors read and write fields directly; nothing keeps the list's taskChangeId values, the
 * status and the three times consistent with each other.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 
 * <pre> 
 * 描述：任务变更（转办、代理）
 * </pre>
 */
public class BpmTaskChangePo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String taskId;
	private String taskName;
	private String taskSubject;
	private String nodeId;
	private String procInstId;
	private String changeType;
	private String status;
	private String ownerId;
	private String executorId;
	/**
	 * Refers to another id only by value; this class never resolves or checks it, so a missing or
	 * circular reference is not detected.
	 */
	private String parentId;
	private String comment;
	private Date createTime;
	private Date completeTime;
	/**
	 * completeTime and cancelTime are independent; nothing here stops both being set or requires
	 * status to match either one.
	 */
	private Date cancelTime;

	// 以下不存库
	private boolean delBeforeSave;
	/**
	 * Null until set; the list is stored by reference, so changes the caller makes to it
	 * afterwards show up here.
	 */
	private List<BpmTaskChangeAssignPo> bpmTaskChangeAssignPoList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getTaskSubject() {
		return taskSubject;
	}

	public void setTaskSubject(String taskSubject) {
		this.taskSubject = taskSubject;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getChangeType() {
		return changeType;
	}

	public void setChangeType(String changeType) {
		this.changeType = changeType;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getExecutorId() {
		return executorId;
	}

	public void setExecutorId(String executorId) {
		this.executorId = executorId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getCompleteTime() {
		return completeTime;
	}

	public void setCompleteTime(Date completeTime) {
		this.completeTime = completeTime;
	}

	public Date getCancelTime() {
		return cancelTime;
	}

	public void setCancelTime(Date cancelTime) {
		this.cancelTime = cancelTime;
	}

	/**
	 * 级联保存时是否先删除已有的受理人
	 */
	public boolean isDelBeforeSave() {
		// A primitive boolean, so it reads false unless setDelBeforeSave(true) was called, and it
		// can never be null.
		return delBeforeSave;
	}

	public void setDelBeforeSave(boolean delBeforeSave) {
		this.delBeforeSave = delBeforeSave;
	}

	public List<BpmTaskChangeAssignPo> getBpmTaskChangeAssignPoList() {
		return bpmTaskChangeAssignPoList;
	}

	public void setBpmTaskChangeAssignPoList(List<BpmTaskChangeAssignPo> bpmTaskChangeAssignPoList) {
		this.bpmTaskChangeAssignPoList = bpmTaskChangeAssignPoList;
	}
}
