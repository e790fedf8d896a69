/*
 * Settings for one node within a process definition's settings: its id, its NodeType key, its
 * extension attributes and its reminder definitions, held in a serializable bean without logic.
 */
package com.lc.ibps.bpmn.model.setting;

import java.io.Serializable;
import java.util.List;

import com.lc.ibps.bpmn.api.model.node.Attribute;
import com.lc.ibps.bpmn.api.model.node.IReminderDef;

/**
 * 流程定义设置中的节点设置
 */
public class BpmDefineNode implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 节点ID */
	private String id;
	/** 节点类型，见 NodeType 的 key */
	private String nodeType;
	/** 扩展属性 */
	private List<Attribute> attributes;
	/** 节点的催办 */
	private List<IReminderDef> reminders;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	/**
	 * attributes and reminders are not initialised, so both are null until set, unlike the empty
	 * lists in the process models.
	 */
	public List<Attribute> getAttributes() {
		return attributes;
	}

	public void setAttributes(List<Attribute> attributes) {
		this.attributes = attributes;
	}

	public List<IReminderDef> getReminders() {
		return reminders;
	}

	public void setReminders(List<IReminderDef> reminders) {
		this.reminders = reminders;
	}
}
