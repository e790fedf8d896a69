/*
 * Adds the optional name attribute to the id and extensionElements inherited from BaseElement.
 */
package com.lc.ibps.bpmn.core.xml.element;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * 流程中的元素：节点和连线
 */
public abstract class FlowElement extends BaseElement {

	@XmlAttribute
	protected String name;

	public String getName() {
		return name;
	}
}
