/*
 * Maps a form element's attributes: its type and value, edit URL, parent flow key, mobile name,
 * value and URL, a version, and template id and name. ExtForm reuses it unchanged for globalForm
 * and the forms under subProcessForm.
 */
package com.lc.ibps.bpmn.core.xml.element.bpm;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * 表单 form（节点表单、实例表单 instForm）
 */
public class Form {

	@XmlAttribute
	private String name;

	/** 表单类型 */
	@XmlAttribute
	private Type type;

	/** 在线表单的 key 或 URL 表单的地址 */
	@XmlAttribute
	private String formValue;

	@XmlAttribute
	private String editUrl;

	@XmlAttribute
	private String parentFlowKey;

	@XmlAttribute
	private String mobileName;

	@XmlAttribute
	private String mobileValue;

	@XmlAttribute
	private String mobileUrl;

	/** 手机表单版本 */
	@XmlAttribute
	private String version;

	@XmlAttribute
	private String templateId;

	@XmlAttribute
	private String templateName;

	/**
	 * Getters return attributes as read; each is null when its attribute is absent, type included.
	 */
	public String getName() {
		return name;
	}

	public Type getType() {
		return type;
	}

	public String getFormValue() {
		return formValue;
	}

	public String getEditUrl() {
		return editUrl;
	}

	public String getParentFlowKey() {
		return parentFlowKey;
	}

	public String getMobileName() {
		return mobileName;
	}

	public String getMobileValue() {
		return mobileValue;
	}

	public String getMobileUrl() {
		return mobileUrl;
	}

	public String getVersion() {
		return version;
	}

	public String getTemplateId() {
		return templateId;
	}

	public String getTemplateName() {
		return templateName;
	}

	/**
	 * 表单类型的取值，与 FormCategory 的值相同
	 */
	@XmlType(name = "formType")
	@XmlEnum
	public enum Type {
		@XmlEnumValue("inner")
		INNER("inner"),
		@XmlEnumValue("urlLoad")
		URL_LOAD("urlLoad"),
		@XmlEnumValue("frame")
		FRAME("frame"),
		@XmlEnumValue("none")
		NONE("none");

		private final String value;

		Type(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}
}
