/*
 * Exposes an engine task's IDs, name and variables to listeners. They can read one variable or all
 * of them, write variables one at a time, and remove a set of names in one call.
 */
package com.lc.ibps.bpmn.api.model.delegate;

import java.util.Map;
import java.util.Set;

/**
 * 引擎任务的委托对象，由引擎适配层包装引擎的任务。
 */
public interface BpmDelegateTask {

	/**
	 * 引擎任务ID。
	 */
	String getId();

	/**
	 * 任务名称。
	 */
	String getName();

	/**
	 * 任务定义key，即BPMN节点ID。
	 */
	String getTaskDefinitionKey();

	/**
	 * 引擎执行ID。
	 */
	String getExecutionId();

	/**
	 * 引擎流程实例ID。
	 */
	String getProcessInstanceId();

	/**
	 * 引擎流程定义ID。
	 */
	String getProcessDefinitionId();

	/**
	 * 任务可见的变量（含执行上的变量），没有时返回null。
	 */
	Object getVariable(String name);

	/**
	 * 任务可见的全部变量。
	 */
	Map<String, Object> getVariables();

	void setVariable(String name, Object value);

	void removeVariables(Set<String> names);
}
