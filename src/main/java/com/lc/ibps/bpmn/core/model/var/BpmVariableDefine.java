/*
 * A mutable, serializable bean for one declared process variable. Every setter stores its argument
 * as given, with no checks, so nulls and blank values pass straight through.
 */
package com.lc.ibps.bpmn.core.model.var;

import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;

import java.io.Serializable;

/**
 * 流程变量定义
 */
public class BpmVariableDefine implements IBpmVariableDefine, Serializable {

	/**
	 * A fixed value, so serialized copies stay readable as long as the fields do not change.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String key;
	private String dataType;
	/**
	 * False until it is set.
	 */
	private boolean required;
	/**
	 * Held as text whatever dataType says; any conversion is left to whoever reads it.
	 */
	private String defaultVal;
	private String description;
	/**
	 * Null until it is set.
	 */
	private String nodeId;

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getKey() {
		return key;
	}

	@Override
	public void setKey(String key) {
		this.key = key;
	}

	@Override
	public String getDataType() {
		return dataType;
	}

	@Override
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	@Override
	public boolean isRequired() {
		return required;
	}

	@Override
	public void setRequired(boolean required) {
		this.required = required;
	}

	@Override
	public String getDefaultVal() {
		return defaultVal;
	}

	@Override
	public void setDefaultVal(String defaultVal) {
		this.defaultVal = defaultVal;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getNodeId() {
		return nodeId;
	}

	@Override
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
}
