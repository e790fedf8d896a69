/*
 * Reject action: it reuses the previous-step search, and reports REJECT with the inherited reject
 * exec status.
 */
package com.lc.ibps.bpmn.handler.userTask;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;

import org.springframework.stereotype.Component;

/**
 * 驳回：完成任务，流转到命令指定的节点（destination），没有指定时同驳回上一步
 */
@Component
public class TaskActionRejectHandler extends TaskActionRejectToPreviousHandler {

	@Override
	protected String getDestination(TaskActionPluginSession pluginSession) {
		String destination = pluginSession.getTaskFinishCmd().getDestination();
		// A null, empty or whitespace-only destination falls back to the previous-step search,
		// which throws if no node qualifies.
		return StringUtil.isBlank(destination) ? super.getDestination(pluginSession) : destination;
	}

	@Override
	public ActionType getActionType() {
		return ActionType.REJECT;
	}
}
