/*
 * Describes how one business-object field gets a value when a form is initialised. The field is
 * identified by object code and field name. The value text is in setting, which the field comments
 * read as either a fixed value or a script depending on sourceType.
 */
package com.lc.ibps.bpmn.api.model.define;

import java.io.Serializable;

/**
 * 表单字段初始化设置
 */
public class FieldInitSetting implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 业务对象编码 */
	private String boDefCode;
	/** 字段名 */
	private String fieldName;
	/** 字段描述 */
	private String fieldDesc;
	/** 值来源：fixed 固定值，script 脚本 */
	private String sourceType;
	/** 固定值或脚本 */
	private String setting;

	public String getBoDefCode() {
		return boDefCode;
	}

	public void setBoDefCode(String boDefCode) {
		this.boDefCode = boDefCode;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldDesc() {
		return fieldDesc;
	}

	public void setFieldDesc(String fieldDesc) {
		this.fieldDesc = fieldDesc;
	}

	public String getSourceType() {
		return sourceType;
	}

	/**
	 * No check ties sourceType to fixed or script; any text, or null, is stored as given.
	 */
	public void setSourceType(String sourceType) {
		this.sourceType = sourceType;
	}

	public String getSetting() {
		return setting;
	}

	public void setSetting(String setting) {
		this.setting = setting;
	}
}
