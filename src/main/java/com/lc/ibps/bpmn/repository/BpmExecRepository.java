package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmExec;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;

import java.util.List;

/**
 * 
 * <pre> 
 * 描述：[流程执行记录]获取实体
 * </pre>
 */
public interface BpmExecRepository extends IRepository<String, BpmExecPo, BpmExec> {

	/**
	 * 任务的执行记录，有多条时取最近的
	 *
	 * @param taskId 任务ID
	 * @return 执行记录，没有时为null
	 */
	BpmExecPo getByTaskId(String taskId);

	/**
	 * 流程实例在节点上某状态的执行记录，有多条时取最早的
	 *
	 * @param instId 流程实例ID
	 * @param nodeId 节点ID
	 * @param execStatus 执行状态
	 * @return 执行记录，没有时为null
	 */
	BpmExecPo getFirstByInstNodeStatus(String instId, String nodeId, short execStatus);

	/**
	 * 会签节点同一轮（同一上一执行记录）中已完成的执行记录
	 *
	 * @param execId 会签节点的一条执行记录ID
	 * @return 执行记录列表
	 */
	List<BpmExecPo> findPrevSignExec(String execId);

	/**
	 * 上一个执行记录
	 *
	 * @param execId 执行记录ID
	 * @return 上一个执行记录，没有时为null
	 */
	BpmExecPo getPrevExec(String execId);
}
