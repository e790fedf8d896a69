/*
 * Signals a locked task, passing only a message to BaseException.
 */
package com.lc.ibps.bpmn.api.exception;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * 任务被锁定。
 */
public class LockedTaskException extends BaseException {

	private static final long serialVersionUID = 1L;

	public LockedTaskException(String message) {
		super(message);
	}
}
