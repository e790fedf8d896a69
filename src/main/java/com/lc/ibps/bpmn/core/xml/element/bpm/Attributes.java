/*
 * Collects each attribute child in document order; the list stays empty, not null, when there are
 * none.
 */
package com.lc.ibps.bpmn.core.xml.element.bpm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * 属性列表 attributes
 */
public class Attributes {

	@XmlElement(name = "attribute")
	private List<Attribute> attribute = new ArrayList<Attribute>();

	public List<Attribute> getAttribute() {
		return attribute;
	}
}
