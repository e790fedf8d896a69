/*
 * Plain bean for one attachment row of a process instance, carrying the attachment's own id, name
 * and type apart from this row's id, plus an order number, seal and primary strings, and creator
 * columns.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * <pre> 
 * 描述：流程实例附件
 * </pre>
 */
public class BpmInstAttachmentPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String instId;
	/**
	 * attachmentId and id are separate fields; nothing here sets one from the other.
	 */
	private String attachmentId;
	private String attachmentName;
	private String attachmentType;
	private String typeName;
	private String seal;
	/**
	 * seal and primary are strings, not booleans, and are not checked here, so callers must agree
	 * on their values.
	 */
	private String primary;
	/**
	 * sn is a boxed Short, so an unset order is null and sorting on it needs a rule for null.
	 */
	private Short sn;
	private String createBy;
	/**
	 * createName is kept apart from createBy; nothing here keeps the name matching the id.
	 */
	private String createName;
	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	public String getAttachmentId() {
		return attachmentId;
	}

	public void setAttachmentId(String attachmentId) {
		this.attachmentId = attachmentId;
	}

	public String getAttachmentName() {
		return attachmentName;
	}

	public void setAttachmentName(String attachmentName) {
		this.attachmentName = attachmentName;
	}

	public String getAttachmentType() {
		return attachmentType;
	}

	public void setAttachmentType(String attachmentType) {
		this.attachmentType = attachmentType;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public String getSeal() {
		return seal;
	}

	public void setSeal(String seal) {
		this.seal = seal;
	}

	public String getPrimary() {
		return primary;
	}

	public void setPrimary(String primary) {
		this.primary = primary;
	}

	public Short getSn() {
		return sn;
	}

	public void setSn(Short sn) {
		this.sn = sn;
	}

	public String getCreateBy() {
		return createBy;
	}

	public void setCreateBy(String createBy) {
		this.createBy = createBy;
	}

	public String getCreateName() {
		return createName;
	}

	public void setCreateName(String createName) {
		this.createName = createName;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
