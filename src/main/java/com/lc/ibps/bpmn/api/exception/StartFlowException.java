/*
 * Signals that a flow could not be started; the message goes straight to BaseException, and this
 * constructor accepts no cause.
 */
package com.lc.ibps.bpmn.api.exception;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * 启动流程失败。
 */
public class StartFlowException extends BaseException {

	private static final long serialVersionUID = 1L;

	public StartFlowException(String message) {
		super(message);
	}
}
