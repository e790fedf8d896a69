/*
 * Maps one fieldSetting: the business-object code and field it targets and whether its value is
 * fixed or a script. Its setting child holds that value or the script text.
 */
package com.lc.ibps.bpmn.core.xml.element.bpm;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;

/**
 * 字段设置 fieldSetting：setting 子元素为固定值或脚本
 */
public class FieldSetting {

	@XmlAttribute
	private String boDefCode;

	@XmlAttribute
	private String fieldName;

	@XmlAttribute
	private String fieldDesc;

	/**
	 * Read through the SourceType enum, so only the spellings fixed and script are recognized.
	 */
	@XmlAttribute
	private SourceType sourceType;

	/**
	 * A child element rather than an attribute, holding the fixed value or the script body as
	 * text.
	 */
	@XmlElement
	private String setting;

	public String getBoDefCode() {
		return boDefCode;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getFieldDesc() {
		return fieldDesc;
	}

	public SourceType getSourceType() {
		return sourceType;
	}

	public String getSetting() {
		return setting;
	}

	/**
	 * 值来源：fixed 固定值，script 脚本
	 */
	@XmlType(name = "sourceType")
	@XmlEnum
	public enum SourceType {
		@XmlEnumValue("fixed")
		FIXED("fixed"),
		@XmlEnumValue("script")
		SCRIPT("script");

		private final String value;

		SourceType(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}
}
