/*
 * Serializable holder for one candidate entry of a task and process instance: a type, an executor
 * with its display name, and an assignType.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;

/**
 * 
 * <pre> 
 * 描述：任务候选人：用户（type 为 employee）或组织参与者（type 为其类型，如 org、role）
 * </pre>
 */
public class BpmTaskAssignPo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 分配方式：节点设置的候选人
	 */
	public static final String ASSIGN_TYPE_NORMAL = "normal";
	/**
	 * 分配方式：办理中指派的人
	 */
	public static final String ASSIGN_TYPE_ASSIGN = "assign";

	private String id;
	private String taskId;
	private String procInstId;
	/**
	 * A free String paired with executor; nothing here checks that the two agree.
	 */
	private String type;
	private String executor;
	private String executorName;
	/**
	 * The two ASSIGN_TYPE_ constants are the only values named here, yet setAssignType accepts any
	 * String; compare with equals on those constants, since == on Strings compares references.
	 */
	private String assignType;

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

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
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

	public String getAssignType() {
		return assignType;
	}

	public void setAssignType(String assignType) {
		this.assignType = assignType;
	}
}
