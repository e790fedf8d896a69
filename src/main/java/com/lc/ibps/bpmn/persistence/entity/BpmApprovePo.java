/*
 * Carries one approval record for a task, both the stored columns and some display-only values,
 * and exposes them through IBpmTaskApproval. It is a plain bean: setters store what they are given
 * without checks or conversion, and no method derives one field from another. Code that wants the
 * display-only fields filled must set them itself after loading, since nothing in this class does.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;
import com.lc.ibps.bpmn.api.model.vo.QualifiedExecutor;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 
 * <pre> 
 * 描述：审批记录：一个节点（任务）的可执行人与审批结果；实例结束后移入历史表
 * </pre>
 */
public class BpmApprovePo implements IBpmTaskApproval, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String procDefId;
	private String supInstId;
	private String procInstId;
	private String taskId;
	private String taskKey;
	private String taskName;
	private String status;
	private String auditor;
	private String auditorName;
	private String opinion;
	/**
	 * qualfieds is a plain string kept apart from the qualifiedExecutor list; nothing in this
	 * class keeps the two in step, so updating one leaves the other as it was.
	 */
	private String qualfieds;
	private Date createTime;
	private Date completeTime;
	/**
	 * durMs is a stored Long, not computed here from createTime and completeTime, so it changes
	 * only when set explicitly.
	 */
	private Long durMs;
	private Short interpose;

	// 以下不存库，供审批历史显示
	private String statusName;
	private String batch;
	/**
	 * callSub is a primitive boolean, so it reads false until set and cannot tell an unknown value
	 * from no.
	 */
	private boolean callSub;
	private List<QualifiedExecutor> qualifiedExecutor;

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

	public String getSupInstId() {
		return supInstId;
	}

	public void setSupInstId(String supInstId) {
		this.supInstId = supInstId;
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

	public String getTaskKey() {
		return taskKey;
	}

	public void setTaskKey(String taskKey) {
		this.taskKey = taskKey;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAuditor() {
		return auditor;
	}

	public void setAuditor(String auditor) {
		this.auditor = auditor;
	}

	public String getAuditorName() {
		return auditorName;
	}

	public void setAuditorName(String auditorName) {
		this.auditorName = auditorName;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	public String getQualfieds() {
		return qualfieds;
	}

	public void setQualfieds(String qualfieds) {
		this.qualfieds = qualfieds;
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

	/**
	 * Both Date setters keep the caller's object rather than a copy.
	 */
	public void setCompleteTime(Date completeTime) {
		this.completeTime = completeTime;
	}

	public Long getDurMs() {
		return durMs;
	}

	public void setDurMs(Long durMs) {
		this.durMs = durMs;
	}

	public Short getInterpose() {
		return interpose;
	}

	public void setInterpose(Short interpose) {
		this.interpose = interpose;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getBatch() {
		return batch;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

	public boolean isCallSub() {
		return callSub;
	}

	public void setCallSub(boolean callSub) {
		this.callSub = callSub;
	}

	public List<QualifiedExecutor> getQualifiedExecutor() {
		return qualifiedExecutor;
	}

	/**
	 * The list is stored by reference, so later changes to the caller's list show through the
	 * getter, and changes made through the getter reach the caller's list.
	 */
	public void setQualifiedExecutor(List<QualifiedExecutor> qualifiedExecutor) {
		this.qualifiedExecutor = qualifiedExecutor;
	}
}
