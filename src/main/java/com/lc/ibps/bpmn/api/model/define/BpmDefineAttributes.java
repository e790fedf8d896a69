/*
 * Holds the process-level extension attributes as plain mutable fields, filled one setter at a
 * time. Nothing is parsed or checked here. The rule strings, the JSON message settings and the
 * stamp settings are kept as raw text. The two switches are primitive booleans that read false
 * until set. The signature switches are Y/N strings that stay null until set, so readers must
 * treat null as unconfigured.
 */
package com.lc.ibps.bpmn.api.model.define;

import java.io.Serializable;

/**
 * 流程扩展属性：由流程的 attributes 扩展元素按属性名逐项设置
 */
public class BpmDefineAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 流程实例主题规则 */
	private String subjectRule;
	/** 业务表单规则 */
	private String businessFormRule;
	/** 摘要规则 */
	private String summaryRule;
	/** 是否允许移交 */
	private boolean allowTransTo;
	/** 是否跳过相同执行人 */
	private boolean skipSameUser;
	/** 消息模板设置（JSON，按通知类型） */
	private String messageSetting;
	/** 是否签章：Y/N */
	private String processSignature;
	/** 跳过的节点是否签章：Y/N */
	private String skipNodeStamp;
	/** 签章证书类型 */
	private String certificate;
	/** 签章关键字方式：file 或 custom */
	private String stampKeywordSetting;
	/** 签章人名显示方式，如 nameAndCode */
	private String stampKeywordName;
	/** 签章关键字内容，逗号分隔 */
	private String stampKeywordContent;

	public String getSubjectRule() {
		return subjectRule;
	}

	public void setSubjectRule(String subjectRule) {
		this.subjectRule = subjectRule;
	}

	public String getBusinessFormRule() {
		return businessFormRule;
	}

	public void setBusinessFormRule(String businessFormRule) {
		this.businessFormRule = businessFormRule;
	}

	public String getSummaryRule() {
		return summaryRule;
	}

	public void setSummaryRule(String summaryRule) {
		this.summaryRule = summaryRule;
	}

	/**
	 * Primitive flag, so an absent attribute reads as false, never null.
	 */
	public boolean isAllowTransTo() {
		return allowTransTo;
	}

	public void setAllowTransTo(boolean allowTransTo) {
		this.allowTransTo = allowTransTo;
	}

	public boolean isSkipSameUser() {
		return skipSameUser;
	}

	public void setSkipSameUser(boolean skipSameUser) {
		this.skipSameUser = skipSameUser;
	}

	public String getMessageSetting() {
		return messageSetting;
	}

	/**
	 * Kept as raw JSON text; no parsing or validation happens in this class.
	 */
	public void setMessageSetting(String messageSetting) {
		this.messageSetting = messageSetting;
	}

	/**
	 * Compare against the text Y or N; null means the attribute was never set, which is neither
	 * yes nor no.
	 */
	public String getProcessSignature() {
		return processSignature;
	}

	public void setProcessSignature(String processSignature) {
		this.processSignature = processSignature;
	}

	public String getSkipNodeStamp() {
		return skipNodeStamp;
	}

	public void setSkipNodeStamp(String skipNodeStamp) {
		this.skipNodeStamp = skipNodeStamp;
	}

	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public String getStampKeywordSetting() {
		return stampKeywordSetting;
	}

	/**
	 * Only the text is stored; nothing here limits it to file or custom.
	 */
	public void setStampKeywordSetting(String stampKeywordSetting) {
		this.stampKeywordSetting = stampKeywordSetting;
	}

	public String getStampKeywordName() {
		return stampKeywordName;
	}

	public void setStampKeywordName(String stampKeywordName) {
		this.stampKeywordName = stampKeywordName;
	}

	public String getStampKeywordContent() {
		return stampKeywordContent;
	}

	/**
	 * The whole comma-separated content is stored as one string and is not split here; for example
	 * "a,b" stays "a,b".
	 */
	public void setStampKeywordContent(String stampKeywordContent) {
		this.stampKeywordContent = stampKeywordContent;
	}
}
