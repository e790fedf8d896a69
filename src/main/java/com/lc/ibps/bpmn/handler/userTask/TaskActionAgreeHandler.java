/*
 * Approve action: it keeps the base flow, reporting APPROVE with the complete exec status. The
 * Abandon and Oppose handlers inherit all of this unchanged.
 */
package com.lc.ibps.bpmn.handler.userTask;

import com.lc.ibps.bpmn.api.constant.ActionType;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;

import org.springframework.stereotype.Component;

/**
 * 同意：完成任务，按流程图流转
 */
@Component
public class TaskActionAgreeHandler extends AbstractTaskActionHandler {

	@Override
	public ActionType getActionType() {
		return ActionType.APPROVE;
	}

	@Override
	public Short getExecStatus() {
		return BpmExecPo.EXEC_STATUS_COMPLETE;
	}
}
