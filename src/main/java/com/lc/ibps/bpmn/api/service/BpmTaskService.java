package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;

import java.util.List;

/**
 * 待办任务服务。
 */
public interface BpmTaskService {

	/**
	 * 任务的参与者（所属人，或候选人）。
	 * @param taskId 引擎任务ID
	 * @return 参与者列表，任务不存在时为空列表
	 */
	List<BpmIdentity> getTaskAssginer(String taskId);
}
