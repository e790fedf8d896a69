/*
 * Maps a condition expression whose whole element text is the expression.
 */
package com.lc.ibps.bpmn.core.xml.element;

import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * 表达式，如连线的 conditionExpression（xsi:type="tFormalExpression"）
 */
@XmlType(name = "tFormalExpression")
public class Expression {

	@XmlValue
	private String content;

	/** 表达式文本 */
	public String getContent() {
		return content;
	}
}
