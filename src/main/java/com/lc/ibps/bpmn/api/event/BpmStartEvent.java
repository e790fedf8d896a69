/*
 * Wraps a BpmStartModel as a Spring application event so that listeners receive start
 * notifications.
 */
package com.lc.ibps.bpmn.api.event;

import org.springframework.context.ApplicationEvent;

/**
 * 流程启动事件，在启动之前（PREV）和之后（POST）同步发布，事件源为 BpmStartModel。
 */
public class BpmStartEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public BpmStartEvent(BpmStartModel source) {
		super(source);
	}
}
