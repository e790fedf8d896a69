/*
 * Serializable holder for one assignee of a task change, linked to it through taskChangeId, with a
 * type, executor id and name, and an assignStatus String.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;

/**
 * 
 * <pre> 
 * 描述：任务变更的受理人
 * </pre>
 */
public class BpmTaskChangeAssignPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * Nothing here checks taskChangeId against an existing change; BpmTaskChangePo holds these
	 * records in a list but never sets this field on them.
	 */
	private String taskChangeId;
	private String type;
	private String executor;
	private String executorName;
	/**
	 * Accepts any String and starts as null; this class defines no set of allowed values.
	 */
	private String assignStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTaskChangeId() {
		return taskChangeId;
	}

	public void setTaskChangeId(String taskChangeId) {
		this.taskChangeId = taskChangeId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getExecutor() {
		return executor;
	}

	public void setExecutor(String executor) {
		this.executor = executor;
	}

	public String getExecutorName() {
		return executorName;
	}

	public void setExecutorName(String executorName) {
		this.executorName = executorName;
	}

	public String getAssignStatus() {
		return assignStatus;
	}

	public void setAssignStatus(String assignStatus) {
		this.assignStatus = assignStatus;
	}
}
