/*
 * Signals a failed process definition operation; the message goes straight to BaseException, and
 * this constructor accepts no cause.
 */
package com.lc.ibps.bpmn.api.exception;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * 流程定义操作失败。
 */
public class ProcessDefException extends BaseException {

	private static final long serialVersionUID = 1L;

	public ProcessDefException(String message) {
		super(message);
	}
}
