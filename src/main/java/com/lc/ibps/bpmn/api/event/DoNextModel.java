/*
 * Immutable pair of the handling command and the event timing; the command is held by reference,
 * not copied.
 */
package com.lc.ibps.bpmn.api.event;

import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.constant.AopType;

/**
 * 任务办理事件的内容：办理命令和事件时机。
 */
public class DoNextModel {

	private final TaskFinishCmd taskFinishCmd;
	private final AopType aopType;

	public DoNextModel(TaskFinishCmd taskFinishCmd, AopType aopType) {
		this.taskFinishCmd = taskFinishCmd;
		this.aopType = aopType;
	}

	public TaskFinishCmd getTaskFinishCmd() {
		return taskFinishCmd;
	}

	public AopType getAopType() {
		return aopType;
	}
}
