package com.lc.ibps.bpmn.api.nat.task;

import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;

/**
 * 引擎任务服务。
 */
public interface NatTaskService {

	/**
	 * 按引擎任务ID取任务，没有时返回null。
	 */
	BpmDelegateTask getByTaskId(String taskId);

	/**
	 * 完成引擎任务。目标节点为空时按流程图流转，否则流转到目标节点。
	 *
	 * @param taskId 引擎任务ID
	 * @param destination 目标节点ID，可为空
	 */
	void completeTask(String taskId, String destination);
}
