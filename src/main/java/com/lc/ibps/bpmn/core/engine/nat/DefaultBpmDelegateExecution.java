/*
 * Adapts the engine's execution to the platform's execution delegate. Each method forwards
 * straight to the wrapped execution, with the definition and instance IDs exposed under the
 * platform's names.
 */
package com.lc.ibps.bpmn.core.engine.nat;

import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;

import java.util.Map;

import org.activiti.engine.delegate.DelegateExecution;

/**
 * 引擎执行的委托对象：包装引擎监听器收到的执行，只在引擎的命令中使用。
 */
public class DefaultBpmDelegateExecution implements BpmDelegateExecution {

	/**
	 * Set once and never checked for null, so a null execution fails with a NullPointerException
	 * on the first call.
	 */
	private final DelegateExecution execution;

	public DefaultBpmDelegateExecution(DelegateExecution execution) {
		this.execution = execution;
	}

	@Override
	public String getBpmnDefId() {
		return execution.getProcessDefinitionId();
	}

	@Override
	public String getBpmnInstId() {
		return execution.getProcessInstanceId();
	}

	@Override
	public Object getVariable(String name) {
		return execution.getVariable(name);
	}

	@Override
	public void setVariables(Map<String, Object> variables) {
		execution.setVariables(variables);
	}
}
