/*
 * One name/value pair, read from the name and value attributes of an attribute element.
 */
package com.lc.ibps.bpmn.core.xml.element.bpm;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * 属性 attribute：name 为属性名，value 为值
 */
public class Attribute {

	@XmlAttribute
	private String name;

	@XmlAttribute
	private String value;

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
