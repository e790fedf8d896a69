/*
 * Reject to the initiator: it sends the task to the first user-task node of the process
 * definition, without consulting the approval records. It inherits exec status 2 from the
 * previous-step handler.
 */
package com.lc.ibps.bpmn.handler.userTask;

import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 驳回发起人：完成任务，流转到流程开始后的第一个用户任务节点
 */
@Component
public class TaskActionRejectToStartHandler extends TaskActionRejectToPreviousHandler {

	@Resource
	@Lazy
	private IBpmDefineReader bpmDefineReader;

	@Override
	protected String getDestination(TaskActionPluginSession pluginSession) {
		IBpmTask task = pluginSession.getTaskFinishCmd().getTransitVars("bpmTask_");
		// Only the first entry of the definition reader's list is used. An empty list throws
		// IndexOutOfBoundsException here.
		return bpmDefineReader.findFistNodeOnlyUserTask(task.getProcDefId()).get(0).getNodeId();
	}

	@Override
	public ActionType getActionType() {
		return ActionType.REJECT_TO_START;
	}
}
