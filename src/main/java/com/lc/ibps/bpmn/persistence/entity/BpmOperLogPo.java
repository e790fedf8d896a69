/*
 * Serializable holder for one log entry that ties a process definition, process instance, task and
 * node to an operation type and free-text content, plus creator and creation time. Fields are read
 * and written directly with no validation or defaults, so every field of a new instance is null.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * <pre> 
 * 描述：流程操作日志
 * </pre>
 */
public class BpmOperLogPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String procDefId;
	private String procInstId;
	private String taskId;
	private String nodeId;
	/**
	 * A free String; nothing here restricts it to a fixed set of values, so the code that writes
	 * and reads entries must agree on them.
	 */
	private String operType;
	private String content;
	private String createBy;
	private Date createTime;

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

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getOperType() {
		return operType;
	}

	public void setOperType(String operType) {
		this.operType = operType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * Keeps the caller's Date reference, so mutating that Date afterwards changes this entry's
	 * time.
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
