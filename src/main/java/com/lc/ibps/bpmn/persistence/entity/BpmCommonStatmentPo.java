/*
 * Plain bean for one common phrase row, holding its text in value together with definition, node,
 * action, creator and tenant columns, with no logic beyond getters and setters.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * <pre> 
 * 描述：常用语
 * </pre>
 */
public class BpmCommonStatmentPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String defId;
	private String nodeId;
	private String action;
	private String value;
	/**
	 * isDefault and isEnabled are free strings, not booleans; this class does no parsing, so
	 * callers must agree on the exact values they compare against.
	 */
	private String isDefault;
	private String isEnabled;
	/**
	 * times and sn are primitive ints: they read 0 until set and cannot hold null, unlike the
	 * boxed numbers on the other entities here.
	 */
	private int times;
	private int sn;
	private String createBy;
	private Date createTime;
	private String tenantId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public String getIsEnabled() {
		return isEnabled;
	}

	public void setIsEnabled(String isEnabled) {
		this.isEnabled = isEnabled;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

	public int getSn() {
		return sn;
	}

	public void setSn(int sn) {
		this.sn = sn;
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
		// The Date is stored as given, not copied.
		this.createTime = createTime;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
}
