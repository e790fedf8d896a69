/*
 * Spring event wrapper; listeners cast getSource() back to BpmDelegateExecution to reach the
 * started execution.
 */
package com.lc.ibps.bpmn.api.event;

import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;

import org.springframework.context.ApplicationEvent;

/**
 * 引擎流程实例（含外部子流程）开始时发布，事件源为引擎执行。
 */
public class ProcStartEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public ProcStartEvent(BpmDelegateExecution source) {
		super(source);
	}
}
