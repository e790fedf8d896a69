package com.lc.ibps.bpmn.api.plugin.define;

import com.lc.ibps.bpmn.api.constant.ActionType;

/**
 * 任务操作的定义：操作名、描述、适用节点与操作类型
 */
public interface ITaskActionHandlerDefine {

	/**
	 * 操作名，即按钮别名，如 agree
	 */
	String getName();

	/**
	 * 描述，按钮的显示名
	 */
	String getDescription();

	/**
	 * 适用节点：start、usertask、signtask、both（任务与会签）、all（所有节点）
	 */
	String getSupportType();

	/**
	 * 操作类型
	 */
	ActionType getActionType();

	/**
	 * 节点初始化按钮时是否默认带上
	 */
	boolean isDefaultInit();

	/**
	 * 是否支持前置脚本
	 */
	boolean isSupportScript();
}
