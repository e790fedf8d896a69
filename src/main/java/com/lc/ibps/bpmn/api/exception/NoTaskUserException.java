/*
 * Signals a task without assignees, passing only a message to BaseException.
 */
package com.lc.ibps.bpmn.api.exception;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * 任务没有执行人。
 */
public class NoTaskUserException extends BaseException {

	private static final long serialVersionUID = 1L;

	public NoTaskUserException(String message) {
		super(message);
	}
}
