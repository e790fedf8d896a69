/*
 * Mutable carrier that senders fill with setters and chained addVars calls before publishing it
 * inside a TaskNotifyEvent. Its list and map start empty, so a model without recipients or
 * variables yields empty collections rather than null.
 */
package com.lc.ibps.bpmn.api.event;

import com.lc.ibps.bpmn.api.constant.ActionType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务消息通知的内容：操作类型、流程实例（BPM实例ID）、节点、任务、意见、接收人，
 * 代理时的代理人和委托人，以及消息模板变量。
 * <p>
 * 接收人每项含 id、name、type。
 * </p>
 */
public class NotifyTaskModel {

	private ActionType actionType;
	private String procInstId;
	private String nodeId;
	private String taskId;
	private String opinion;
	private List<Map<String, String>> identitys = new ArrayList<>();
	private boolean agentTask;
	private String agent;
	private String delegator;
	private Map<String, Object> vars = new HashMap<>();

	public ActionType getActionType() {
		return actionType;
	}

	public void setActionType(ActionType actionType) {
		this.actionType = actionType;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public List<Map<String, String>> getIdentitys() {
		return identitys;
	}

	/**
	 * Replaces the list object itself; passing null leaves getIdentitys returning null.
	 */
	public void setIdentitys(List<Map<String, String>> identitys) {
		this.identitys = identitys;
	}

	/**
	 * 是否代理的任务。
	 */
	public boolean isAgent() {
		// Reads the agentTask field written by setAgentTask; getAgent separately returns the
		// agent's user ID.
		return agentTask;
	}

	public void setAgentTask(boolean agentTask) {
		this.agentTask = agentTask;
	}

	/**
	 * 代理人的用户ID。
	 */
	public String getAgent() {
		return agent;
	}

	public void setAgent(String agent) {
		this.agent = agent;
	}

	/**
	 * 委托人的用户ID。
	 */
	public String getDelegator() {
		return delegator;
	}

	public void setDelegator(String delegator) {
		this.delegator = delegator;
	}

	/**
	 * 消息模板变量。
	 */
	public Map<String, Object> getVars() {
		return vars;
	}

	/**
	 * 添加一个模板变量，返回本对象以便连续添加。
	 */
	public NotifyTaskModel addVars(String name, Object value) {
		vars.put(name, value);
		// A same-named variable is overwritten: addVars("cause", "a").addVars("cause", "b") leaves
		// cause=b.
		return this;
	}
}
