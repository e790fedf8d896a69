/*
 * Maps a callActivity, adding the calledElement attribute to its inherited id and name.
 */
package com.lc.ibps.bpmn.core.xml.element;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * 外部子流程 callActivity
 */
public class CallActivity extends FlowElement {

	/** 调用的流程 key */
	@XmlAttribute
	private String calledElement;

	public String getCalledElement() {
		return calledElement;
	}
}
