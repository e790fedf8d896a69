/*
 * Enum singleton that holds, for each thread, a map from ID to a map of named values.
 */
package com.lc.ibps.bpmn.api.context;

import java.util.HashMap;
import java.util.Map;

/**
 * 当前线程上按ID（引擎执行ID或引擎实例ID）暂存的变量，用于在同一操作中把值交给引擎一侧的后续处理。
 */
public enum ContextVariableUtil {
	INSTANCE;

	private final ThreadLocal<Map<String, Map<String, Object>>> variables = ThreadLocal.withInitial(HashMap::new);

	public void setVariable(String id, String name, Object value) {
		// The inner map is created on the first write for an ID; writing an existing name replaces
		// its value.
		variables.get().computeIfAbsent(id, k -> new HashMap<>()).put(name, value);
	}

	/**
	 * 取暂存的变量，没有时返回null。
	 */
	public Object getVariable(String id, String name) {
		Map<String, Object> vars = variables.get().get(id);
		return vars == null ? null : vars.get(name);
	}
}
