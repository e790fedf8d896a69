/*
 * Serializable flat holder for one handled-task record: process definition, instance and node
 * details, executor id and names, business form, summary, system alias and name, and creation
 * time, all stored as plain values. Accessors read and write fields directly with no checks or
 * defaults, so a new instance has every field null.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * <pre> 
 * 描述：已办任务，每个实例每个用户一条
 * </pre>
 */
public class BpmTaskHandledPo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id is independent of executorId and procInstId; nothing in this class enforces a single
	 * record per instance and user.
	 */
	private String id;
	private String procDefId;
	private String procDefKey;
	private String procDefName;
	private String procInstId;
	private String procInstSubject;
	/**
	 * A copied String; it changes only when setProcInstStatus is called, not when the instance
	 * itself changes.
	 */
	private String procInstStatus;
	private String nodeId;
	private String nodeName;
	private String executorId;
	/**
	 * A single String beside one executorId; how several names would be joined into it is left to
	 * the code that fills it.
	 */
	private String executorNames;
	private String bizForm;
	private String summary;
	private String sysAlias;
	private String sysName;
	/**
	 * Stays null unless setCreateTime is called; nothing here fills in the current time.
	 */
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

	public String getProcDefKey() {
		return procDefKey;
	}

	public void setProcDefKey(String procDefKey) {
		this.procDefKey = procDefKey;
	}

	public String getProcDefName() {
		return procDefName;
	}

	public void setProcDefName(String procDefName) {
		this.procDefName = procDefName;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getProcInstSubject() {
		return procInstSubject;
	}

	public void setProcInstSubject(String procInstSubject) {
		this.procInstSubject = procInstSubject;
	}

	public String getProcInstStatus() {
		return procInstStatus;
	}

	public void setProcInstStatus(String procInstStatus) {
		this.procInstStatus = procInstStatus;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getExecutorId() {
		return executorId;
	}

	public void setExecutorId(String executorId) {
		this.executorId = executorId;
	}

	public String getExecutorNames() {
		return executorNames;
	}

	public void setExecutorNames(String executorNames) {
		this.executorNames = executorNames;
	}

	public String getBizForm() {
		return bizForm;
	}

	public void setBizForm(String bizForm) {
		this.bizForm = bizForm;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSysAlias() {
		return sysAlias;
	}

	public void setSysAlias(String sysAlias) {
		this.sysAlias = sysAlias;
	}

	public String getSysName() {
		return sysName;
	}

	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * Stores the Date reference itself, so mutating that Date afterwards also changes this record.
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
