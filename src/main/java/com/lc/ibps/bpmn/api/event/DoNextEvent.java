/*
 * Spring application event whose constructor accepts only a DoNextModel as its source.
 */
package com.lc.ibps.bpmn.api.event;

import org.springframework.context.ApplicationEvent;

/**
 * 任务办理事件，在办理之前（PREV）和之后（POST）同步发布，事件源为 DoNextModel。
 */
public class DoNextEvent extends ApplicationEvent {

	private static final long serialVersionUID = 1L;

	public DoNextEvent(DoNextModel source) {
		super(source);
	}
}
