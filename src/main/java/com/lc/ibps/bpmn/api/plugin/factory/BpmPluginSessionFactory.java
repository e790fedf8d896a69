/*
 * Builds the session given to a task action handler. The factory wraps the engine task and the
 * finish command in a private holder that cannot be changed, and the handler reads both back
 * through the session interface.
 */
package com.lc.ibps.bpmn.api.plugin.factory;

import com.lc.ibps.bpmn.api.cmd.TaskFinishCmd;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;

import org.springframework.stereotype.Component;

/**
 * 插件会话工厂
 */
@Component
public class BpmPluginSessionFactory {

	/**
	 * 任务操作插件会话：办理的引擎任务与任务完成命令
	 * @param task 引擎任务，任务没有引擎任务时为 null
	 * @param cmd 任务完成命令
	 */
	public TaskActionPluginSession buildTaskActionPluginSession(BpmDelegateTask task, TaskFinishCmd cmd) {
		// A new session is made on every call. The arguments are stored as given, so a null task
		// stays null in the session.
		return new DefaultTaskActionPluginSession(task, cmd);
	}

	/**
	 * 任务操作插件会话的实现
	 */
	private static class DefaultTaskActionPluginSession implements TaskActionPluginSession {

		/**
		 * Both fields are final and set once in the constructor.
		 */
		private final BpmDelegateTask bpmDelegateTask;
		private final TaskFinishCmd taskFinishCmd;

		DefaultTaskActionPluginSession(BpmDelegateTask bpmDelegateTask, TaskFinishCmd taskFinishCmd) {
			this.bpmDelegateTask = bpmDelegateTask;
			this.taskFinishCmd = taskFinishCmd;
		}

		@Override
		public BpmDelegateTask getBpmDelegateTask() {
			return bpmDelegateTask;
		}

		@Override
		public TaskFinishCmd getTaskFinishCmd() {
			return taskFinishCmd;
		}
	}
}
