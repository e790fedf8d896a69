/*
 * Spring event wrapper; listeners cast getSource() to BpmDelegateTask to read the task while it
 * still exists.
 */
package com.lc.ibps.bpmn.api.event;

import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;

import org.springframework.context.ApplicationEvent;

/**
 * 引擎任务完成时（任务删除和流转之前）同步发布，事件源为引擎任务。
 */
public class TaskCompleteEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public TaskCompleteEvent(BpmDelegateTask source) {
		super(source);
	}
}
