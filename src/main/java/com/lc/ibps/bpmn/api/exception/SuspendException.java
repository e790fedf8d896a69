/*
 * Signals an operation on a suspended process instance; the message goes straight to
 * BaseException, and this constructor accepts no cause.
 */
package com.lc.ibps.bpmn.api.exception;

import com.lc.ibps.base.core.exception.BaseException;

/**
 * 流程实例已挂起。
 */
public class SuspendException extends BaseException {

	private static final long serialVersionUID = 1L;

	public SuspendException(String message) {
		super(message);
	}
}
