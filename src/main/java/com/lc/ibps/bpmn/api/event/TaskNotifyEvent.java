/*
 * Spring event wrapper; getSource() returns the NotifyTaskModel that messages are built from.
 */
package com.lc.ibps.bpmn.api.event;

import org.springframework.context.ApplicationEvent;

/**
 * 任务消息通知事件，事件源为 NotifyTaskModel。
 */
public class TaskNotifyEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public TaskNotifyEvent(NotifyTaskModel source) {
		super(source);
	}
}
