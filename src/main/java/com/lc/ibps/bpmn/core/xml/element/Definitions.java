/*
 * Maps the root definitions element, collecting each process child into a list.
 */
package com.lc.ibps.bpmn.core.xml.element;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * BPMN 的根元素 definitions
 */
@XmlRootElement(name = "definitions")
public class Definitions {

	/**
	 * Starts as an empty list, so a document with no process children yields an empty list rather
	 * than null.
	 */
	@XmlElement(name = "process")
	private List<Process> process = new ArrayList<Process>();

	public List<Process> getProcess() {
		return process;
	}
}
