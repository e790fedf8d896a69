/*
 * Plain mutable carrier whose four fields are null until set. It does no validation, so callers
 * decide which of the instance, node and task IDs must be filled.
 */
package com.lc.ibps.bpmn.api.model.vo;

import com.lc.ibps.bpmn.api.constant.NodeStatus;

import java.io.Serializable;

/**
 * 更新审批记录状态的参数：实例、节点、任务和新的状态。
 */
public class ApprovalVo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String instId;
	private String nodeId;
	private String taskId;
	/**
	 * Enum-typed, so it holds only a defined NodeStatus value or null.
	 */
	private NodeStatus nodeStatus;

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

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public NodeStatus getNodeStatus() {
		return nodeStatus;
	}

	public void setNodeStatus(NodeStatus nodeStatus) {
		this.nodeStatus = nodeStatus;
	}
}
