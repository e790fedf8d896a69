/*
 * Plain serializable bean for one engine execution row: private fields with matching getters and
 * setters and no logic, so every value is whatever the mapper or caller last set. The flag and
 * state columns use boxed Short and Integer, so an unset or NULL column reads as null rather than
 * 0.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 
 * <pre> 
 * 描述：引擎的执行对象（ACT_RU_EXECUTION）
 * </pre>
 * Maps the engine's own table; the columns are ID_, REV_, PROC_INST_ID_ and so on.
 */
public class ActExecutionPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * rev is boxed, so a row read without it stays null, and unboxing it for arithmetic would then
	 * throw NullPointerException.
	 */
	private Integer rev;
	private String procInstId;
	private String businessKey;
	private String parentId;
	private String procDefId;
	private String superExec;
	private String actId;
	/**
	 * These four Short flags have no helper methods, so callers compare the values themselves and
	 * must check for null before unboxing.
	 */
	private Short isActive;
	private Short isConcurrent;
	private Short isScope;
	private Short isEventScope;
	/**
	 * suspensionState and cachedEntState are boxed Integers with no range check; any int or null
	 * is accepted.
	 */
	private Integer suspensionState;
	private Integer cachedEntState;
	private String tenantId;
	private String name;
	private Date lockTime;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getRev() {
		return rev;
	}

	public void setRev(Integer rev) {
		this.rev = rev;
	}

	public String getProcInstId() {
		return procInstId;
	}

	public void setProcInstId(String procInstId) {
		this.procInstId = procInstId;
	}

	public String getBusinessKey() {
		return businessKey;
	}

	public void setBusinessKey(String businessKey) {
		this.businessKey = businessKey;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getSuperExec() {
		return superExec;
	}

	public void setSuperExec(String superExec) {
		this.superExec = superExec;
	}

	public String getActId() {
		return actId;
	}

	public void setActId(String actId) {
		this.actId = actId;
	}

	public Short getIsActive() {
		return isActive;
	}

	public void setIsActive(Short isActive) {
		this.isActive = isActive;
	}

	public Short getIsConcurrent() {
		return isConcurrent;
	}

	public void setIsConcurrent(Short isConcurrent) {
		this.isConcurrent = isConcurrent;
	}

	public Short getIsScope() {
		return isScope;
	}

	public void setIsScope(Short isScope) {
		this.isScope = isScope;
	}

	public Short getIsEventScope() {
		return isEventScope;
	}

	public void setIsEventScope(Short isEventScope) {
		this.isEventScope = isEventScope;
	}

	public Integer getSuspensionState() {
		return suspensionState;
	}

	public void setSuspensionState(Integer suspensionState) {
		this.suspensionState = suspensionState;
	}

	public Integer getCachedEntState() {
		return cachedEntState;
	}

	public void setCachedEntState(Integer cachedEntState) {
		this.cachedEntState = cachedEntState;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getLockTime() {
		return lockTime;
	}

	/**
	 * The setter keeps the caller's Date object itself, not a copy, so changing that Date
	 * afterwards also changes this entity's lockTime.
	 */
	public void setLockTime(Date lockTime) {
		this.lockTime = lockTime;
	}
}
