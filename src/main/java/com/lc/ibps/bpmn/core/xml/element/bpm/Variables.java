/*
 * Maps variables as a list of nested Variable entries. Each entry is read from the key, name,
 * dataType, isRequired, defaultVal, description and nodeId attributes.
 */
package com.lc.ibps.bpmn.core.xml.element.bpm;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * 流程变量 variables
 */
public class Variables {

	@XmlElement(name = "variable")
	private List<Variable> variable = new ArrayList<Variable>();

	public List<Variable> getVariable() {
		return variable;
	}

	/**
	 * 变量 variable：带 nodeId 时为节点级变量
	 */
	public static class Variable {

		@XmlAttribute
		private String key;

		@XmlAttribute
		private String name;

		/**
		 * dataType and defaultVal stay plain strings; nothing here converts the default to the
		 * declared type.
		 */
		@XmlAttribute
		private String dataType;

		/**
		 * Boolean rather than boolean, so an absent isRequired attribute is null, not false.
		 */
		@XmlAttribute
		private Boolean isRequired;

		@XmlAttribute
		private String defaultVal;

		@XmlAttribute
		private String description;

		@XmlAttribute
		private String nodeId;

		public String getKey() {
			return key;
		}

		public String getName() {
			return name;
		}

		public String getDataType() {
			return dataType;
		}

		public Boolean getIsRequired() {
			return isRequired;
		}

		public String getDefaultVal() {
			return defaultVal;
		}

		public String getDescription() {
			return description;
		}

		public String getNodeId() {
			return nodeId;
		}
	}
}
