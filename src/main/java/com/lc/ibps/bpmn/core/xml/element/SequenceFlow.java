/*
 * Maps a sequenceFlow, adding the ids of its source and target elements and an optional condition.
 */
package com.lc.ibps.bpmn.core.xml.element;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * 连线 sequenceFlow
 */
public class SequenceFlow extends FlowElement {

	@XmlAttribute
	private String sourceRef;

	@XmlAttribute
	private String targetRef;

	/**
	 * Null for a flow without a conditionExpression child; otherwise the text is in
	 * Expression.getContent.
	 */
	@XmlElement
	private Expression conditionExpression;

	public String getSourceRef() {
		return sourceRef;
	}

	public String getTargetRef() {
		return targetRef;
	}

	public Expression getConditionExpression() {
		return conditionExpression;
	}
}
