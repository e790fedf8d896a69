/*
 * A serializable value with no setters: only the four-argument constructor fills the fields, in
 * argument order. The no-argument constructor leaves all four null. Callers read the values back
 * through the getters.
 */
package com.lc.ibps.bpmn.api.model.vo;

import java.io.Serializable;

/**
 * 审批记录中的一个可执行人，由审批记录的 qualfieds（JSON）中的一项得到：
 * id、name、type，以及代理时被代理人的 agentId。
 */
public class QualifiedExecutor implements Serializable {

	private static final long serialVersionUID = 1L;

	private String executId;
	private String executor;
	private String type;
	private String agentId;

	public QualifiedExecutor() {
	}

	/**
	 * Every argument may be null. Nothing checks them, and agentId stays null unless the executor
	 * acts for someone else.
	 */
	public QualifiedExecutor(String executId, String executor, String type, String agentId) {
		this.executId = executId;
		this.executor = executor;
		this.type = type;
		this.agentId = agentId;
	}

	/**
	 * 执行人ID
	 */
	public String getExecutId() {
		return executId;
	}

	/**
	 * 执行人名称
	 */
	public String getExecutor() {
		return executor;
	}

	/**
	 * 执行人类型，如 employee
	 */
	public String getType() {
		return type;
	}

	/**
	 * 被代理人ID，非代理时为空
	 */
	public String getAgentId() {
		return agentId;
	}
}
