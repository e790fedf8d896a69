/*
 * Describes a process form as mutable bean properties. Separate mobile and template fields sit
 * beside the desktop name, type and value.
 */
package com.lc.ibps.bpmn.api.model.form;

/**
 * 流程表单
 */
public interface IForm {

	String getName();

	void setName(String name);

	/** 表单类型 */
	FormCategory getType();

	void setType(FormCategory type);

	/** 表单的值：在线表单为表单 key，URL 表单为地址 */
	String getFormValue();

	void setFormValue(String formValue);

	String getEditUrl();

	void setEditUrl(String editUrl);

	/** 外部子流程表单所属的父流程 key */
	String getParentFlowKey();

	void setParentFlowKey(String parentFlowKey);

	String getMobileName();

	void setMobileName(String mobileName);

	String getMobileValue();

	void setMobileValue(String mobileValue);

	/**
	 * Integer rather than int, so an unset mobile version can be null.
	 */
	Integer getMobileVersion();

	void setMobileVersion(Integer mobileVersion);

	String getMobileUrl();

	void setMobileUrl(String mobileUrl);

	String getTemplateId();

	void setTemplateId(String templateId);

	String getTemplateName();

	void setTemplateName(String templateName);
}
