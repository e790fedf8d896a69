package com.lc.ibps.bpmn.api.plugin.runtime;

import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;

/**
 * 任务操作处理器
 */
public interface ITaskActionHandler {

	/**
	 * 执行任务操作，返回是否成功（Boolean）
	 * @param pluginSession 任务操作会话
	 * @param def 操作定义
	 */
	Object execute(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def);
}
