/*
 * Result row counting a user's pending tasks for one process definition and node, with each
 * identified by its key or id plus its name.
 */
package com.lc.ibps.bpmn.model.statistics;

import java.io.Serializable;

/**
 * 
 * <pre> 
 * 描述：用户待办统计：每个流程定义、每个节点的待办数
 * </pre>
 */
public class PandingStatVO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String procDefKey;
	private String procDefName;
	private String nodeId;
	private String nodeName;
	/**
	 * A count belongs to one definition-and-node pair, so a per-definition total means summing
	 * rows. It is boxed, so an unset count is null.
	 */
	private Integer count;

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

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}
}
