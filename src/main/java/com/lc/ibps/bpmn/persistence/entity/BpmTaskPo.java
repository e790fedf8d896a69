/*
 * Serializable task record that also implements IBpmTask, so instances can be passed wherever that
 * interface is expected. It keeps engine-side identifiers (taskId, bpmnInstId, bpmnDefId, execId)
 * next to process definition and instance fields, ownership and lock fields, String status flags
 * and display data. A second group, owner name, party type name, latest, authorization rights,
 * identity list and skip result, sits beside them for listing and handling, and its object and
 * list values are held by reference as passed. Every accessor reads or writes directly with no
 * checks, so all fields start null.
 */
package com.lc.ibps.bpmn.persistence.entity;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.model.task.SkipRes;
import com.lc.ibps.bpmn.persistence.model.AuthorizeRightVo;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 
 * <pre> 
 * 描述：待办任务。引擎任务产生的记录，主键即引擎任务ID，与 taskId 相同；
 * taskId 为 "0" 或空表示没有引擎任务。
 * </pre>
 */
public class BpmTaskPo implements IBpmTask, Serializable {

	/**
	 * Fixed at 1, so adding a field keeps older serialized instances readable, while changing a
	 * field's type, such as replacing a String flag with a boolean, breaks that.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 挂起状态：挂起
	 */
	public static final String SUSPEND = "1";
	/**
	 * 挂起状态：未挂起
	 */
	public static final String UNSUSPEND = "0";

	private String id;
	/**
	 * id and taskId are separate fields; setting one never changes the other, so keeping them
	 * equal is up to the caller.
	 */
	private String taskId;
	private String name;
	private String subject;
	private String nodeId;
	private String procInstId;
	private String procDefId;
	private String procDefKey;
	private String procDefName;
	private String bpmnInstId;
	private String bpmnDefId;
	private String execId;
	private String parentId;
	private String typeId;
	private String ownerId;
	/**
	 * A plain String; setting it here locks nothing by itself.
	 */
	private String lockUser;
	private String status;
	/**
	 * SUSPEND and UNSUSPEND are the only values named here, yet any String is accepted; test with
	 * SUSPEND.equals(getSuspendState()), which also handles a null state without throwing.
	 */
	private String suspendState;
	/**
	 * allowShfit and beOverdue are Strings, so their flag values are whatever the caller stores;
	 * nothing here converts or checks them.
	 */
	private String allowShfit;
	private String beOverdue;
	private String bizForm;
	private String summary;
	private String sysAlias;
	private String sysName;
	private Date createTime;

	// 以下不存库，供列表显示与办理时使用
	private String ownerName;
	private String partyTypeName;
	private String latest;
	/**
	 * Held by reference as passed and null until set.
	 */
	private AuthorizeRightVo authorizeRight;
	/**
	 * The list is stored and returned as is, not copied; adding to the returned list changes this
	 * task's identities.
	 */
	private List<BpmIdentity> identityList;
	private SkipRes skipResult;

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

	/**
	 * Since the class implements IBpmTask, any accessor that interface declares must keep its
	 * exact signature here, or the class no longer compiles.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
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

	public String getBpmnInstId() {
		return bpmnInstId;
	}

	public void setBpmnInstId(String bpmnInstId) {
		this.bpmnInstId = bpmnInstId;
	}

	public String getBpmnDefId() {
		return bpmnDefId;
	}

	public void setBpmnDefId(String bpmnDefId) {
		this.bpmnDefId = bpmnDefId;
	}

	public String getExecId() {
		return execId;
	}

	public void setExecId(String execId) {
		this.execId = execId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getLockUser() {
		return lockUser;
	}

	public void setLockUser(String lockUser) {
		this.lockUser = lockUser;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSuspendState() {
		return suspendState;
	}

	public void setSuspendState(String suspendState) {
		this.suspendState = suspendState;
	}

	public String getAllowShfit() {
		return allowShfit;
	}

	public void setAllowShfit(String allowShfit) {
		this.allowShfit = allowShfit;
	}

	public String getBeOverdue() {
		return beOverdue;
	}

	public void setBeOverdue(String beOverdue) {
		this.beOverdue = beOverdue;
	}

	public String getBizForm() {
		return bizForm;
	}

	public void setBizForm(String bizForm) {
		this.bizForm = bizForm;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getSysAlias() {
		return sysAlias;
	}

	public void setSysAlias(String sysAlias) {
		this.sysAlias = sysAlias;
	}

	public String getSysName() {
		return sysName;
	}

	public void setSysName(String sysName) {
		this.sysName = sysName;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getPartyTypeName() {
		return partyTypeName;
	}

	public void setPartyTypeName(String partyTypeName) {
		this.partyTypeName = partyTypeName;
	}

	public String getLatest() {
		return latest;
	}

	public void setLatest(String latest) {
		this.latest = latest;
	}

	public AuthorizeRightVo getAuthorizeRight() {
		return authorizeRight;
	}

	public void setAuthorizeRight(AuthorizeRightVo authorizeRight) {
		this.authorizeRight = authorizeRight;
	}

	public List<BpmIdentity> getIdentityList() {
		return identityList;
	}

	public void setIdentityList(List<BpmIdentity> identityList) {
		this.identityList = identityList;
	}

	public SkipRes getSkipResult() {
		return skipResult;
	}

	public void setSkipResult(SkipRes skipResult) {
		this.skipResult = skipResult;
	}
}
