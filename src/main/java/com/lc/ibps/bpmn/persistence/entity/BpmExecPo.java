/*
 * Plain bean for one execution record per pass through a task node, linked to the record before it
 * through parentId. Two named constants cover the completed and revoked execution states; the
 * other states listed on execStatus have no constants.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * <pre> 
 * 描述：流程执行记录，任务节点每经过一次一条
 * </pre>
 */
public class BpmExecPo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 执行状态：已完成 */
	public static final short EXEC_STATUS_COMPLETE = 1;
	/** 执行状态：已撤回 */
	public static final short EXEC_STATUS_REVOKE = 3;

	private String id;
	private String procDefId;
	/** 流程实例ID（本模块的） */
	private String procInstId;
	private String nodeId;
	private String nodeName;
	private String nodeType;
	private String taskId;
	/** 上一个执行记录的ID */
	private String parentId;
	/** 完成后流向的节点 */
	private String targetNode;
	/** 执行人 */
	private String exerId;
	/** 执行状态：0 待执行，1 已完成，2 驳回，3 撤回 */
	private Short execStatus;
	/** 1 为管理员干预 */
	private Short interpose;
	private Date createTime;
	private Date endTime;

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

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getParentId() {
		return parentId;
	}

	/**
	 * parentId links records backwards only; this class holds no link to later records.
	 */
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getTargetNode() {
		return targetNode;
	}

	public void setTargetNode(String targetNode) {
		this.targetNode = targetNode;
	}

	public String getExerId() {
		return exerId;
	}

	public void setExerId(String exerId) {
		this.exerId = exerId;
	}

	/**
	 * execStatus is a boxed Short while the constants are primitive: execStatus ==
	 * EXEC_STATUS_COMPLETE unboxes and throws NullPointerException on null, and
	 * execStatus.equals(1) is false because 1 boxes to Integer, so compare against
	 * Short.valueOf(EXEC_STATUS_COMPLETE).
	 */
	public Short getExecStatus() {
		return execStatus;
	}

	public void setExecStatus(Short execStatus) {
		this.execStatus = execStatus;
	}

	public Short getInterpose() {
		return interpose;
	}

	public void setInterpose(Short interpose) {
		this.interpose = interpose;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		// Dates are stored by reference; endTime stays null until set, and nothing here derives a
		// duration from the two dates.
		this.endTime = endTime;
	}
}
