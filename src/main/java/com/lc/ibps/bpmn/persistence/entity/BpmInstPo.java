/*
 * Holds one process instance row plus some values that are not columns, and implements
 * IBpmProcInst over them. Every field has a plain getter and setter with no checks, so the object
 * is only as complete as the query or caller that filled it. BpmInstHisPo extends this class
 * unchanged, so a field added here appears on history objects too. toString renders the object as
 * JSON.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;
import java.util.Date;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.persistence.model.AuthorizeRightVo;

/**
 * 
 * <pre> 
 * 描述：运行中流程实例
 * </pre>
 * The id is the instance id of this module; bpmnInstId is the engine's instance id ("0" for a
 * draft, which has no engine instance yet).
 */
public class BpmInstPo implements IBpmProcInst, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String procDefId;
	private String procDefKey;
	private String procDefName;
	private String bpmnDefId;
	/**
	 * bpmnInstId is a String, so recognising a draft is a string comparison with "0", and null is
	 * a separate case from "0".
	 */
	private String bpmnInstId;
	private String typeId;
	private String subject;
	private String bizKey;
	private String bizForm;
	private String summary;
	/**
	 * status is an unchecked string; this class enforces no transitions between values.
	 */
	private String status;
	/**
	 * parentInstId is stored as given; nothing here checks that it names an existing instance.
	 */
	private String parentInstId;
	/**
	 * isFormmal is a String while isForbidden is a Short, so the two flags are tested in different
	 * ways; unboxing a null isForbidden throws NullPointerException, and null matches neither 0
	 * nor 1.
	 */
	private String isFormmal;
	/** 0 可用，1 禁用 */
	private Short isForbidden;
	private String dataMode;
	private String formType;
	private String formKey;
	private String displayFormType;
	/**
	 * The four form URL fields are independent: setting formUrl does not fill the mobile or
	 * instance variants, so each must be set on its own.
	 */
	private String formUrl;
	private String formUrlMobile;
	private String formUrlInst;
	private String formUrlInstMobile;
	private String sysAlias;
	private String sysName;
	/**
	 * sqwjId, wbdh and ssxxbm are plain strings carried through unchanged; this class gives them
	 * no meaning.
	 */
	private String sqwjId;
	private String wbdh;
	private String ssxxbm;
	/**
	 * bizData and bizDataFull are separate fields; nothing here copies one into the other, so
	 * reading bizData does not bring in the extension-table data.
	 */
	private String bizData;
	private String resultType;
	/** 持续时间 */
	private Long duration;
	private String createBy;
	private String createName;
	/**
	 * createOrgId and createOrgName, like createBy and createName, sit in separate fields with
	 * nothing here keeping each name matching its id.
	 */
	private String createOrgId;
	private String createOrgName;
	private Date createTime;
	private String updateBy;
	private Date updateTime;
	private Date endTime;
	/** 完整业务数据，保存在扩展表 bpm_inst_ext 中 */
	private String bizDataFull;
	/** 以下不是表的列：通知时携带的任务ID，撤回查询带出的执行信息，当前用户的授权 */
	private String taskId;
	private String execId;
	private String nodeType;
	private String exerId;
	private String myNode;
	/**
	 * authorizeRight is held by reference and, not being a column, stays null on a loaded row
	 * unless something sets it.
	 */
	private AuthorizeRightVo authorizeRight;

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

	public String getBpmnDefId() {
		return bpmnDefId;
	}

	public void setBpmnDefId(String bpmnDefId) {
		this.bpmnDefId = bpmnDefId;
	}

	public String getBpmnInstId() {
		return bpmnInstId;
	}

	public void setBpmnInstId(String bpmnInstId) {
		this.bpmnInstId = bpmnInstId;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getBizKey() {
		return bizKey;
	}

	public void setBizKey(String bizKey) {
		this.bizKey = bizKey;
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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getParentInstId() {
		return parentInstId;
	}

	public void setParentInstId(String parentInstId) {
		this.parentInstId = parentInstId;
	}

	public String getIsFormmal() {
		return isFormmal;
	}

	public void setIsFormmal(String isFormmal) {
		this.isFormmal = isFormmal;
	}

	public Short getIsForbidden() {
		return isForbidden;
	}

	public void setIsForbidden(Short isForbidden) {
		this.isForbidden = isForbidden;
	}

	public String getDataMode() {
		return dataMode;
	}

	public void setDataMode(String dataMode) {
		this.dataMode = dataMode;
	}

	public String getFormType() {
		return formType;
	}

	public void setFormType(String formType) {
		this.formType = formType;
	}

	public String getFormKey() {
		return formKey;
	}

	public void setFormKey(String formKey) {
		this.formKey = formKey;
	}

	public String getDisplayFormType() {
		return displayFormType;
	}

	public void setDisplayFormType(String displayFormType) {
		this.displayFormType = displayFormType;
	}

	public String getFormUrl() {
		return formUrl;
	}

	public void setFormUrl(String formUrl) {
		this.formUrl = formUrl;
	}

	public String getFormUrlMobile() {
		return formUrlMobile;
	}

	public void setFormUrlMobile(String formUrlMobile) {
		this.formUrlMobile = formUrlMobile;
	}

	public String getFormUrlInst() {
		return formUrlInst;
	}

	public void setFormUrlInst(String formUrlInst) {
		this.formUrlInst = formUrlInst;
	}

	public String getFormUrlInstMobile() {
		return formUrlInstMobile;
	}

	public void setFormUrlInstMobile(String formUrlInstMobile) {
		this.formUrlInstMobile = formUrlInstMobile;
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

	public String getSqwjId() {
		return sqwjId;
	}

	public void setSqwjId(String sqwjId) {
		this.sqwjId = sqwjId;
	}

	public String getWbdh() {
		return wbdh;
	}

	public void setWbdh(String wbdh) {
		this.wbdh = wbdh;
	}

	public String getSsxxbm() {
		return ssxxbm;
	}

	public void setSsxxbm(String ssxxbm) {
		this.ssxxbm = ssxxbm;
	}

	public String getBizData() {
		return bizData;
	}

	public void setBizData(String bizData) {
		this.bizData = bizData;
	}

	public String getResultType() {
		return resultType;
	}

	public void setResultType(String resultType) {
		this.resultType = resultType;
	}

	/**
	 * duration is a stored Long, not derived here from createTime and endTime, so it stays
	 * whatever was last set.
	 */
	public Long getDuration() {
		return duration;
	}

	public void setDuration(Long duration) {
		this.duration = duration;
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

	public String getCreateOrgId() {
		return createOrgId;
	}

	public void setCreateOrgId(String createOrgId) {
		this.createOrgId = createOrgId;
	}

	public String getCreateOrgName() {
		return createOrgName;
	}

	public void setCreateOrgName(String createOrgName) {
		this.createOrgName = createOrgName;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		// The Date setters keep the caller's object, not a copy.
		this.createTime = createTime;
	}

	public String getUpdateBy() {
		return updateBy;
	}

	public void setUpdateBy(String updateBy) {
		this.updateBy = updateBy;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	/**
	 * endTime stays null until set; this class does not fill it when status changes.
	 */
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public String getBizDataFull() {
		return bizDataFull;
	}

	public void setBizDataFull(String bizDataFull) {
		this.bizDataFull = bizDataFull;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public String getExecId() {
		return execId;
	}

	public void setExecId(String execId) {
		this.execId = execId;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public String getExerId() {
		return exerId;
	}

	public void setExerId(String exerId) {
		this.exerId = exerId;
	}

	public String getMyNode() {
		return myNode;
	}

	public void setMyNode(String myNode) {
		this.myNode = myNode;
	}

	public AuthorizeRightVo getAuthorizeRight() {
		return authorizeRight;
	}

	public void setAuthorizeRight(AuthorizeRightVo authorizeRight) {
		this.authorizeRight = authorizeRight;
	}

	/**
	 * The instance as JSON, so that a list of instances reads as a JSON array.
	 */
	@Override
	public String toString() {
		// Passes the whole instance to JacksonUtil, so the text may include the transient fields
		// and, when set, the possibly large bizData and bizDataFull strings.
		return JacksonUtil.toJsonString(this);
	}
}
