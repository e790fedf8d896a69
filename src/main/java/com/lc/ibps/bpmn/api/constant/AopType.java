package com.lc.ibps.bpmn.api.constant;

/**
 * 操作事件的时机：操作之前或之后。
 */
public enum AopType {
	/**
	 * 操作之前
	 */
	PREV,
	/**
	 * 操作之后
	 */
	POST
}
