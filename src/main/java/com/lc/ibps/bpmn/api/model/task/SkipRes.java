/*
 * Records whether a task is skipped and why, and pairs each skip type constant with an opinion
 * text. The no-argument constructor gives skipTask false and a null type. The String constructor
 * always sets skipTask true, even when the type passed is null.
 */
package com.lc.ibps.bpmn.api.model.task;

import java.io.Serializable;

/**
 * 任务的跳过结果：是否跳过，以及跳过的类型。
 */
public class SkipRes implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 跳过第一个任务节点
	 */
	public static final String SKIP_FIRST = "skipFirst";
	public static final String SKIP_FIRST_OPINION = "第一个节点跳过";
	/**
	 * 节点没有执行人时跳过
	 */
	public static final String SKIP_EMPTY_USER = "skipEmptyUser";
	public static final String SKIP_EMPTY_USER_OPINION = "执行人为空跳过";
	/**
	 * 执行人与上一步执行人相同时跳过
	 */
	public static final String SKIP_SAME_USER = "skipSameUser";
	public static final String SKIP_SAME_USER_OPINION = "执行人相同跳过";

	private boolean skipTask;
	private String skipType;

	/**
	 * 不跳过。
	 */
	public SkipRes() {
	}

	/**
	 * 按给定的类型跳过。
	 */
	public SkipRes(String skipType) {
		this.skipTask = true;
		this.skipType = skipType;
	}

	public boolean isSkipTask() {
		return skipTask;
	}

	/**
	 * 跳过的类型，不跳过时为null。
	 */
	public String getSkipType() {
		return skipType;
	}
}
