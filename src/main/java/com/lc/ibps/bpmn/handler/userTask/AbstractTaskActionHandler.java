/*
 * Template for user-task actions. execute runs the pre hook, then completes the engine task when
 * the subclass allows it and the session holds a task, and finally runs the after hook with the
 * finish command's current user. Subclasses choose the target node through getDestination, where
 * null means follow the diagram, and report their action type and exec status.
 */
package com.lc.ibps.bpmn.handler.userTask;

import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.nat.task.NatTaskService;
import com.lc.ibps.bpmn.api.plugin.define.ITaskActionHandlerDefine;
import com.lc.ibps.bpmn.api.plugin.runtime.ITaskActionHandler;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;

/**
 * 任务操作处理器的基类：执行前处理，需要时完成引擎任务（流转到 getDestination 给出的节点，为空时按流程图流转），
 * 再执行后处理。默认完成任务，前后处理为空。
 */
public abstract class AbstractTaskActionHandler implements ITaskActionHandler {

	@Resource
	@Lazy
	private NatTaskService natTaskService;

	@Override
	public Boolean execute(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def) {
		preActionHandler(pluginSession, def);
		BpmDelegateTask task = pluginSession.getBpmDelegateTask();
		// A session without a delegate task skips completion but still runs both hooks.
		if (isNeedCompleteTask() && task != null) {
			natTaskService.completeTask(task.getId(), getDestination(pluginSession));
		}
		// The finish command is dereferenced whether or not a task was completed, so every session
		// passed in must carry one.
		afterActionHandler(pluginSession, def, pluginSession.getTaskFinishCmd().getCurUser());
		// The result is always true. Failures show up only as exceptions from the hooks or the
		// engine call.
		return true;
	}

	/**
	 * 完成任务后流转到的节点，为 null 时按流程图流转
	 */
	protected String getDestination(TaskActionPluginSession pluginSession) {
		return null;
	}

	/**
	 * 是否完成引擎任务
	 */
	public boolean isNeedCompleteTask() {
		return true;
	}

	/**
	 * 操作类型
	 */
	public abstract ActionType getActionType();

	/**
	 * 操作对应的执行状态，没有时为 null
	 */
	public abstract Short getExecStatus();

	/**
	 * 完成任务之前的处理
	 */
	public void preActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def) {
	}

	/**
	 * 完成任务之后的处理
	 * @param curUser 办理人
	 */
	public void afterActionHandler(TaskActionPluginSession pluginSession, ITaskActionHandlerDefine def, String curUser) {
	}
}
