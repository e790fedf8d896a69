/*
 * Holds one countersign vote as a plain serializable bean with unchecked accessors. The votes of
 * one countersign share a batch, which BpmTaskSignRepository.findByBatch selects on. Within a
 * task, a single vote is picked either by qualifiedId or by index through that repository's two
 * getByTaskId methods.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * <pre> 
 * 描述：会签投票
 * </pre>
 */
public class BpmTaskSignPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String taskId;
	private String instId;
	private String nodeId;
	private String batch;
	private String qualifiedId;
	private String voteId;
	private Date voteTime;
	private String signResult;
	/**
	 * Boxed, so it can be null; the repository's lookup by index treats a null index as a request
	 * for the task's first vote.
	 */
	private Integer index;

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

	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getBatch() {
		return batch;
	}

	public void setBatch(String batch) {
		this.batch = batch;
	}

	public String getQualifiedId() {
		return qualifiedId;
	}

	public void setQualifiedId(String qualifiedId) {
		this.qualifiedId = qualifiedId;
	}

	public String getVoteId() {
		return voteId;
	}

	public void setVoteId(String voteId) {
		this.voteId = voteId;
	}

	/**
	 * Returns the held Date itself, not a copy.
	 */
	public Date getVoteTime() {
		return voteTime;
	}

	public void setVoteTime(Date voteTime) {
		this.voteTime = voteTime;
	}

	public String getSignResult() {
		return signResult;
	}

	public void setSignResult(String signResult) {
		this.signResult = signResult;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}
}
