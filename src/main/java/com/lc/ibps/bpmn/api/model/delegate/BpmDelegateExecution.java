/*
 * Exposes an engine execution's IDs and variables, so listeners can read one variable or write a
 * whole map in one call.
 */
package com.lc.ibps.bpmn.api.model.delegate;

import java.util.Map;

/**
 * 引擎执行的委托对象，由引擎适配层包装引擎的执行。
 */
public interface BpmDelegateExecution {

	/**
	 * 引擎流程定义ID。
	 */
	String getBpmnDefId();

	/**
	 * 引擎流程实例ID。
	 */
	String getBpmnInstId();

	/**
	 * 执行可见的变量，没有时返回null。
	 */
	Object getVariable(String name);

	void setVariables(Map<String, Object> variables);
}
