/*
 * Maps one script element: its type attribute, read into the Type enum, and its text as the script
 * body.
 */
package com.lc.ibps.bpmn.core.xml.element.bpm;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * 脚本 script：type 为脚本类型，元素内容为脚本
 */
public class UserScript {

	/**
	 * The XML attribute is named type while the field is userScriptType, hence the explicit name.
	 */
	@XmlAttribute(name = "type")
	private Type userScriptType;

	@XmlValue
	private String content;

	public Type getUserScriptType() {
		return userScriptType;
	}

	public String getContent() {
		return content;
	}

	/**
	 * 脚本类型的取值，与 ScriptType 的 key 相同
	 */
	@XmlType(name = "scriptType")
	@XmlEnum
	public enum Type {
		@XmlEnumValue("start")
		START("start"),
		@XmlEnumValue("end")
		END("end"),
		@XmlEnumValue("create")
		CREATE("create"),
		@XmlEnumValue("complete")
		COMPLETE("complete");

		private final String value;

		Type(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}
}
