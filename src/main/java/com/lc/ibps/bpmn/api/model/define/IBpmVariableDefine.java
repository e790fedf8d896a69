/*
 * Describes one process variable through bean-style accessors, so an implementation can be filled
 * field by field.
 */
package com.lc.ibps.bpmn.api.model.define;

/**
 * 流程变量定义
 */
public interface IBpmVariableDefine {

	String getName();

	void setName(String name);

	String getKey();

	void setKey(String key);

	/** 数据类型，如 string、number、date */
	String getDataType();

	void setDataType(String dataType);

	/**
	 * Primitive boolean, so required is always true or false and never unknown.
	 */
	boolean isRequired();

	void setRequired(boolean required);

	/** 默认值 */
	String getDefaultVal();

	void setDefaultVal(String defaultVal);

	String getDescription();

	void setDescription(String description);

	/** 节点级变量所属的节点ID，流程级变量为空 */
	String getNodeId();

	void setNodeId(String nodeId);
}
