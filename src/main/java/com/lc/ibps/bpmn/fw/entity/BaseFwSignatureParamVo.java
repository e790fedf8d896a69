/*
 * Serializable parameter holder for the signature call. It covers the action taken, the signer,
 * the process instance, the file, the opinion, the completion time, and the skip and countersign
 * markers. It only stores values: no setter validates or converts its input. Unset fields keep
 * Java's defaults, so skip and sign are false and every object field, signSn included, is null.
 * FwSignatureScriptParamVo extends it with the fields that locate a node.
 */
package com.lc.ibps.bpmn.fw.entity;

import com.lc.ibps.bpmn.api.constant.ActionType;

import java.io.Serializable;
import java.util.Date;

/**
 * 签名接口参数的公共部分：操作、签名人、流程实例、意见、完成时间，以及跳过和会签的标记。
 */
public class BaseFwSignatureParamVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 操作名称
	 */
	private String actionName;
	/**
	 * 操作类型
	 */
	private ActionType actionType;
	/**
	 * 签名人用户ID
	 */
	private String personId;
	/**
	 * 签名人账号
	 */
	private String personCode;
	/**
	 * 签名人姓名
	 */
	private String personName;
	/**
	 * 流程实例ID
	 */
	private String instId;
	/**
	 * 签名文件ID，为空时取流程实例的文件
	 */
	private String sqwjId;
	/**
	 * 审批意见
	 */
	private String opinion;
	/**
	 * 完成时间
	 */
	private Date completeDate;
	/**
	 * 是否跳过的任务
	 */
	private boolean skip;
	/**
	 * 是否会签任务
	 */
	private boolean sign;
	/**
	 * 会签的序号
	 */
	private Integer signSn;

	public String getActionName() {
		return actionName;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public ActionType getActionType() {
		return actionType;
	}

	public void setActionType(ActionType actionType) {
		this.actionType = actionType;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getPersonCode() {
		return personCode;
	}

	public void setPersonCode(String personCode) {
		this.personCode = personCode;
	}

	public String getPersonName() {
		return personName;
	}

	public void setPersonName(String personName) {
		this.personName = personName;
	}

	public String getInstId() {
		return instId;
	}

	public void setInstId(String instId) {
		this.instId = instId;
	}

	public String getSqwjId() {
		return sqwjId;
	}

	public void setSqwjId(String sqwjId) {
		this.sqwjId = sqwjId;
	}

	public String getOpinion() {
		return opinion;
	}

	public void setOpinion(String opinion) {
		this.opinion = opinion;
	}

	/**
	 * The Date reference is stored and returned as is, so changing that Date object later also
	 * changes the value held here.
	 */
	public Date getCompleteDate() {
		return completeDate;
	}

	public void setCompleteDate(Date completeDate) {
		this.completeDate = completeDate;
	}

	/**
	 * A primitive boolean, so a caller that never sets it sends false and the task counts as not
	 * skipped.
	 */
	public boolean isSkip() {
		return skip;
	}

	public void setSkip(boolean skip) {
		this.skip = skip;
	}

	/**
	 * Also primitive: an unset value reads as false, meaning not a countersign task.
	 */
	public boolean isSign() {
		return sign;
	}

	public void setSign(boolean sign) {
		this.sign = sign;
	}

	/**
	 * Boxed Integer, so an unset sequence number stays null instead of becoming 0.
	 */
	public Integer getSignSn() {
		return signSn;
	}

	public void setSignSn(Integer signSn) {
		this.signSn = signSn;
	}
}
