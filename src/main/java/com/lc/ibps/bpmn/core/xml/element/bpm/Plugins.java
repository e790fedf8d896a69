/*
 * @XmlAnyElement without lax keeps each child, whatever its name, as a DOM Element in document
 * order.
 */
package com.lc.ibps.bpmn.core.xml.element.bpm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;

/**
 * 插件列表 plugins：每个子元素是一个插件，按元素本地名找插件上下文，保留为 DOM 元素
 */
public class Plugins {

	@XmlAnyElement
	private List<Object> any = new ArrayList<Object>();

	public List<Object> getAny() {
		return any;
	}
}
