/*
 * Abstract JAXB base for Process and every flow element, holding their id attribute and optional
 * extensionElements child.
 */
package com.lc.ibps.bpmn.core.xml.element;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * 带 id 和扩展元素的 BPMN 元素
 */
public abstract class BaseElement {

	@XmlAttribute
	protected String id;

	@XmlElement
	protected ExtensionElements extensionElements;

	public String getId() {
		return id;
	}

	/**
	 * Null when the element has no extensionElements child.
	 */
	public ExtensionElements getExtensionElements() {
		return extensionElements;
	}
}
