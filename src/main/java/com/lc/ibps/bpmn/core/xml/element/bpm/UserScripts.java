/*
 * Collects each script child in document order into a list that stays empty rather than null.
 */
package com.lc.ibps.bpmn.core.xml.element.bpm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

/**
 * 脚本列表 scripts
 */
public class UserScripts {

	@XmlElement(name = "script")
	private List<UserScript> userScript = new ArrayList<UserScript>();

	public List<UserScript> getUserScript() {
		return userScript;
	}
}
