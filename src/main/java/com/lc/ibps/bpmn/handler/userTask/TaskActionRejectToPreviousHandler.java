/*
 * Reject to previous step. It reads the current task from the finish command and loads the
 * instance's approval records from the repository. It scans those records from last to first for
 * the first one that is not pending, not the start node and not the current node, and sends the
 * task there. It reports exec status 2 as its result.
 */
package com.lc.ibps.bpmn.handler.userTask;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.api.plugin.session.TaskActionPluginSession;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 驳回上一步：完成任务，流转到本实例最近办理过的另一个节点（按审批记录，发起节点除外）
 */
@Component
public class TaskActionRejectToPreviousHandler extends AbstractTaskActionHandler {

	/**
	 * 驳回的执行状态
	 */
	private static final short EXEC_STATUS_REJECT = 2;

	@Resource
	@Lazy
	private BpmApproveRepository bpmApproveRepository;

	@Override
	protected String getDestination(TaskActionPluginSession pluginSession) {
		// The current task comes from the command's "bpmTask_" transit variable. It must be
		// present, because its instance ID, node ID and name are all read.
		IBpmTask task = pluginSession.getTaskFinishCmd().getTransitVars("bpmTask_");
		List<BpmApprovePo> approves = bpmApproveRepository.getByInstId(task.getProcInstId());
		// Walking from the end returns the last qualifying record in the repository's order. For
		// example, with records [A start, B done, C pending] and current node C, A and C are
		// skipped and B is returned.
		for (int i = approves.size() - 1; i >= 0; i--) {
			BpmApprovePo approve = approves.get(i);
			if (!NodeStatus.PENDING.getKey().equals(approve.getStatus()) && !NodeStatus.START.getKey().equals(approve.getStatus())
					&& !task.getNodeId().equals(approve.getTaskKey())) {
				return approve.getTaskKey();
			}
		}
		// Reached when every record is pending, belongs to the start node or belongs to the
		// current node, and also when the list is empty.
		throw new BaseException("任务【" + task.getName() + "】没有可以驳回的上一步");
	}

	@Override
	public ActionType getActionType() {
		return ActionType.REJECT_TO_PREVIOUS;
	}

	@Override
	public Short getExecStatus() {
		return EXEC_STATUS_REJECT;
	}
}
