/*
 * Maps formOpinions as a list of nested FormOpinion entries, each read from name, nodeId and
 * bpmOpinionHide attributes.
 */
package com.lc.ibps.bpmn.core.xml.element.bpm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * 表单意见配置 formOpinions
 */
public class FormOpinions {

	@XmlElement(name = "formOpinion")
	private List<FormOpinion> formOpinion = new ArrayList<FormOpinion>();

	public List<FormOpinion> getFormOpinion() {
		return formOpinion;
	}

	/**
	 * 表单意见 formOpinion：nodeId 为逗号分隔的节点ID
	 */
	public static class FormOpinion {

		@XmlAttribute
		private String name;

		@XmlAttribute
		private String nodeId;

		/**
		 * Boolean rather than boolean, so an absent attribute reads as null, distinct from false.
		 */
		@XmlAttribute
		private Boolean bpmOpinionHide;

		public String getName() {
			return name;
		}

		public String getNodeId() {
			return nodeId;
		}

		public Boolean getBpmOpinionHide() {
			return bpmOpinionHide;
		}
	}
}
