/*
 * Describes one task-handling action: the task, the chosen action with its opinion, routing and
 * reject options, whether it is an interposition, and the creating thread's context. The getters
 * for business key, data, routing, account and context, plus addTransitVars, match BaseActionCmd
 * methods by signature, so a class extending it inherits them.
 */
package com.lc.ibps.bpmn.api.cmd;

import com.lc.ibps.bpmn.api.constant.ActionType;

import java.util.Map;

import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 办理任务的命令。
 */
public interface TaskFinishCmd extends ActionCmd {

	/**
	 * 任务ID。
	 */
	String getTaskId();

	/**
	 * 操作名称，如 agree、oppose、reject。
	 */
	String getActionName();

	/**
	 * 由操作名称得到的操作类型。
	 */
	ActionType getActionType();

	/**
	 * 审批意见。
	 */
	String getApprovalOpinion();

	String getBusinessKey();

	String getBusData();

	String getDataMode();

	String getJumpType();

	String getDestination();

	String getNodeUsers();

	String getCurAccount();

	/**
	 * 驳回后的处理方式。
	 */
	String getBackHandMode();

	String getDirectHandlerSign();

	String getTriggerMultiInstance();

	String getTriggerUsers();

	/**
	 * 是否为干预办理（办理人不是任务的候选人）。
	 */
	boolean isInterpose();

	Map<String, String> getMDC();

	ServletRequestAttributes getServletRequestAttributes();

	void addTransitVars(String key, Object value);
}
