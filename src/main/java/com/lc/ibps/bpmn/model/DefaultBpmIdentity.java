/*
 * Plain mutable holder for a process participant's id, name, type and group type, as BpmIdentity
 * requires; it has no logic beyond field access.
 */
package com.lc.ibps.bpmn.model;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;

/**
 * 流程参与者的默认实现。
 */
public class DefaultBpmIdentity implements BpmIdentity {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String type;
	/**
	 * Neither constructor sets groupType, so it stays null until setGroupType is called.
	 */
	private String groupType;

	public DefaultBpmIdentity() {
	}

	/**
	 * Sets the three common properties and leaves groupType null.
	 */
	public DefaultBpmIdentity(String id, String name, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getType() {
		return type;
	}

	@Override
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String getGroupType() {
		return groupType;
	}

	@Override
	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}
}
