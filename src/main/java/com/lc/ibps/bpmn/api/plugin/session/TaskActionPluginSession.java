package com.lc.ibps.bpmn.api.plugin.session;

import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;

/**
 * 任务操作插件会话
 */
public interface TaskActionPluginSession {

	/**
	 * 办理的引擎任务，任务没有引擎任务时为 null
	 */
	BpmDelegateTask getBpmDelegateTask();

	/**
	 * 当前的任务完成命令
	 */
	TaskFinishCmd getTaskFinishCmd();
}
