/*
 * Collects each initItem child in document order; the list stays empty, not null, when there are
 * none.
 */
package com.lc.ibps.bpmn.core.xml.element.bpm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * 表单初始化规则 formInitSetting
 */
public class FormInitSetting {

	@XmlElement(name = "initItem")
	private List<InitItem> initItem = new ArrayList<InitItem>();

	public List<InitItem> getInitItem() {
		return initItem;
	}
}
