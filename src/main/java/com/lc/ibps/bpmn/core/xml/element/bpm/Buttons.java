/*
 * Collects each button child in document order; the list stays empty, not null, when there are
 * none.
 */
package com.lc.ibps.bpmn.core.xml.element.bpm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * 按钮列表 buttons
 */
public class Buttons {

	@XmlElement(name = "button")
	private List<Button> button = new ArrayList<Button>();

	public List<Button> getButton() {
		return button;
	}
}
