/*
 * Collects each form child as an ExtForm in document order; the list stays empty when there are
 * none.
 */
package com.lc.ibps.bpmn.core.xml.element.bpm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * 外部子流程节点上为子流程配置的表单 subProcessForm
 */
public class SubProcessForm {

	@XmlElement(name = "form")
	private List<ExtForm> form = new ArrayList<ExtForm>();

	public List<ExtForm> getForm() {
		return form;
	}
}
