/*
 * Serializable holder for one notification header (process instance, node, type, creator and time)
 * together with an in-memory list of receiver records. The list and the scalar fields are
 * independent: nothing here sets each receiver's notifyId to this id or checks that they match.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 
 * <pre> 
 * 描述：流程通知（抄送）
 * </pre>
 */
public class BpmOperNotifyPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String procInstId;
	private String nodeId;
	private String notifyType;
	private String createBy;
	private Date createTime;

	// 不存库：接收人
	private List<BpmOperNotifyRecerPo> bpmOperNotifyRecerPoList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	/**
	 * Returns the stored list itself, which is null until set; a caller that modifies it changes
	 * this object's state.
	 */
	public List<BpmOperNotifyRecerPo> getBpmOperNotifyRecerPoList() {
		return bpmOperNotifyRecerPoList;
	}

	public void setBpmOperNotifyRecerPoList(List<BpmOperNotifyRecerPo> bpmOperNotifyRecerPoList) {
		this.bpmOperNotifyRecerPoList = bpmOperNotifyRecerPoList;
	}
}
