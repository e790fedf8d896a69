package com.lc.ibps.bpmn.api.model.task;

/**
 * 待办任务。id 为任务记录的主键；taskId 为引擎任务的ID，"0" 或空表示没有引擎任务。
 * 有引擎任务时两者相同。
 */
public interface IBpmTask {

	/**
	 * Equals taskId when an engine task exists. Check taskId for "0" or empty before using it with
	 * the engine.
	 */
	String getId();

	/**
	 * 引擎任务ID
	 */
	String getTaskId();

	String getName();

	/**
	 * 节点ID
	 */
	String getNodeId();

	/**
	 * 流程实例ID
	 */
	String getProcInstId();

	/**
	 * 流程定义ID
	 */
	String getProcDefId();

	/**
	 * 引擎执行ID
	 */
	String getExecId();

	void setExecId(String execId);

	/**
	 * 流程分类
	 */
	String getTypeId();

	/**
	 * 跳过的判定结果，未判定时为空
	 */
	SkipRes getSkipResult();
}
