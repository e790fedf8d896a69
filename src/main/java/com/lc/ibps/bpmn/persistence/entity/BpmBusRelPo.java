/*
 * Plain bean linking one process instance and definition to a business object code and key, with
 * no logic beyond getters and setters.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * <pre> 
 * 描述：流程实例与业务数据的关联
 * </pre>
 */
public class BpmBusRelPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String procInstId;
	private String procDefId;
	private String boCode;
	private String businesskey;
	private Date createTime;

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

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getBoCode() {
		return boCode;
	}

	public void setBoCode(String boCode) {
		this.boCode = boCode;
	}

	/**
	 * The lower-case k makes the bean property businesskey; renaming this getter or setter changes
	 * that property name wherever it is matched by name.
	 */
	public String getBusinesskey() {
		return businesskey;
	}

	public void setBusinesskey(String businesskey) {
		this.businesskey = businesskey;
	}

	public Date getCreateTime() {
		return createTime;
	}

	/**
	 * setCreateTime keeps the given Date, not a copy.
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
}
