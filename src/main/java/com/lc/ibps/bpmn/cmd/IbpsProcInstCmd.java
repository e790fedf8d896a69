/*
 * Carries the inputs for starting a process instance. These are the definition keys, display text,
 * business form, calling system, current organisation, and desktop and mobile form addresses.
 * Getters marked Override satisfy ProcInstCmd; the others are fields this class adds. Every field
 * is a plain string with no checks or defaults, so each stays null until its setter is called.
 */
package com.lc.ibps.bpmn.cmd;

import com.lc.ibps.bpmn.api.cmd.BaseActionCmd;
import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;

/**
 * 启动流程实例的命令。
 * <p>
 * 流程定义由 procDefId、flowKey、bpmnDefId 之一指定；instId 有值时表示启动已有的草稿。
 * </p>
 */
public class IbpsProcInstCmd extends BaseActionCmd implements ProcInstCmd {

	private static final long serialVersionUID = 1L;

	/**
	 * The three definition keys are independent fields. Nothing here checks how many of them are
	 * set, so any combination may arrive.
	 */
	private String procDefId;
	private String flowKey;
	private String bpmnDefId;
	private String subject;
	private String summary;
	private String bizForm;
	private String sysAlias;
	/**
	 * The organisation id and name are stored separately, and setting one does not fill the other.
	 */
	private String curOrgId;
	private String curOrgName;
	/**
	 * formUrl and formUrlInst each have a Mobile counterpart, and all four are set independently.
	 */
	private String formUrl;
	private String formUrlMobile;
	private String formUrlInst;
	private String formUrlInstMobile;

	@Override
	public String getProcDefId() {
		return procDefId;
	}

	/**
	 * Stored as given, with no trimming or validation, like every setter in this class.
	 */
	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	@Override
	public String getFlowKey() {
		return flowKey;
	}

	public void setFlowKey(String flowKey) {
		this.flowKey = flowKey;
	}

	@Override
	public String getBpmnDefId() {
		return bpmnDefId;
	}

	public void setBpmnDefId(String bpmnDefId) {
		this.bpmnDefId = bpmnDefId;
	}

	@Override
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	@Override
	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	@Override
	public String getBizForm() {
		return bizForm;
	}

	public void setBizForm(String bizForm) {
		this.bizForm = bizForm;
	}

	/**
	 * 发起流程的应用系统别名。
	 */
	public String getSysAlias() {
		return sysAlias;
	}

	public void setSysAlias(String sysAlias) {
		this.sysAlias = sysAlias;
	}

	public String getCurOrgId() {
		return curOrgId;
	}

	public void setCurOrgId(String curOrgId) {
		this.curOrgId = curOrgId;
	}

	public String getCurOrgName() {
		return curOrgName;
	}

	public void setCurOrgName(String curOrgName) {
		this.curOrgName = curOrgName;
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
}
