package com.lc.ibps.bpmn.api.constant;

/**
 * 待办任务的类型，保存在任务的状态中（取枚举名）。
 */
public enum TaskType {
	/**
	 * 普通任务
	 */
	NORMAL
}
