// Small replacement of outside code: a piece of work handed to the disruptor engine.
package com.lc.ibps.base.disruptor.model;

import java.util.Map;
import java.util.function.Function;

/**
 * The work (a function), its input, and the logging context (MDC) it runs under.
 *
 * @param <T> the input of the work
 */
public class DisruptorModel<T> {

	private Map<String, String> context;
	private Function<T, ?> execution;
	private T executionInput;

	public Map<String, String> getContext() {
		return context;
	}

	public void setContext(Map<String, String> context) {
		this.context = context;
	}

	public Function<T, ?> getExecution() {
		return execution;
	}

	public void setExecution(Function<T, ?> execution) {
		this.execution = execution;
	}

	public T getExecutionInput() {
		return executionInput;
	}

	public void setExecutionInput(T executionInput) {
		this.executionInput = executionInput;
	}
}
