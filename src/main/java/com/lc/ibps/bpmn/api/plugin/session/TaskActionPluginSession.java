package com.lc.ibps.bpmn.api.plugin.session;

import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;

/**
 * 任务操作插件会话
 */
public interface TaskActionPluginSession {

	/**
	 * 当前的任务完成命令
	 */
	TaskFinishCmd getTaskFinishCmd();
}
