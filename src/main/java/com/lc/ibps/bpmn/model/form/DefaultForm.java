/*
 * Mutable form description implementing IExtForm. It holds the form name, category and value, an
 * edit URL, a parent flow key, a separate mobile form (name, value, version, URL), and a template
 * id and name. JacksonBpmDefineCommonSettinglBuilder fills it from a settings map, leaving absent
 * keys null.
 */
package com.lc.ibps.bpmn.model.form;

import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.node.IExtForm;

import java.io.Serializable;

/**
 * 表单
 */
public class DefaultForm implements IExtForm, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each field has a plain getter and setter with no checks, so any value, including null, is
	 * accepted.
	 */
	private String name;
	/**
	 * Held as a FormCategory rather than the raw type string from the settings.
	 */
	private FormCategory type;
	private String formValue;
	private String editUrl;
	private String parentFlowKey;
	private String mobileName;
	private String mobileValue;
	/**
	 * Integer rather than int, so an unset mobile version stays null instead of becoming 0.
	 */
	private Integer mobileVersion;
	private String mobileUrl;
	private String templateId;
	private String templateName;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public FormCategory getType() {
		return type;
	}

	@Override
	public void setType(FormCategory type) {
		this.type = type;
	}

	@Override
	public String getFormValue() {
		return formValue;
	}

	@Override
	public void setFormValue(String formValue) {
		this.formValue = formValue;
	}

	@Override
	public String getEditUrl() {
		return editUrl;
	}

	@Override
	public void setEditUrl(String editUrl) {
		this.editUrl = editUrl;
	}

	@Override
	public String getParentFlowKey() {
		return parentFlowKey;
	}

	@Override
	public void setParentFlowKey(String parentFlowKey) {
		this.parentFlowKey = parentFlowKey;
	}

	@Override
	public String getMobileName() {
		return mobileName;
	}

	@Override
	public void setMobileName(String mobileName) {
		this.mobileName = mobileName;
	}

	@Override
	public String getMobileValue() {
		return mobileValue;
	}

	@Override
	public void setMobileValue(String mobileValue) {
		this.mobileValue = mobileValue;
	}

	@Override
	public Integer getMobileVersion() {
		return mobileVersion;
	}

	@Override
	public void setMobileVersion(Integer mobileVersion) {
		this.mobileVersion = mobileVersion;
	}

	@Override
	public String getMobileUrl() {
		return mobileUrl;
	}

	@Override
	public void setMobileUrl(String mobileUrl) {
		this.mobileUrl = mobileUrl;
	}

	@Override
	public String getTemplateId() {
		return templateId;
	}

	@Override
	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	@Override
	public String getTemplateName() {
		return templateName;
	}

	@Override
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
}
