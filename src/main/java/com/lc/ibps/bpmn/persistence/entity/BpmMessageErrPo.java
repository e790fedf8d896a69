/*
 * Mutable, serializable holder that pairs a base message string with an exception message string,
 * plus a type, tenant, creator and creation time. Every accessor reads or writes its field
 * directly with no validation, so any field may be null.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * <pre> 
 * 描述：发送失败记录
 * </pre>
 */
public class BpmMessageErrPo implements Serializable {

	/**
	 * Fixed at 1, so adding a field still lets older serialized copies load with that field at its
	 * default; changing a field's type does not.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String type;
	private String baseMessage;
	private String exceptionMessage;
	private String tenantId;
	private String createBy;
	private Date createTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBaseMessage() {
		return baseMessage;
	}

	public void setBaseMessage(String baseMessage) {
		this.baseMessage = baseMessage;
	}

	public String getExceptionMessage() {
		return exceptionMessage;
	}

	public void setExceptionMessage(String exceptionMessage) {
		this.exceptionMessage = exceptionMessage;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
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

	/**
	 * Stores the caller's Date reference, not a copy, so later changes to that Date object show
	 * through getCreateTime.
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
