package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskSign;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;

import java.util.List;

/**
 * 
 * <pre> 
 * 描述：[会签投票]获取实体
 * </pre>
 */
public interface BpmTaskSignRepository extends IRepository<String, BpmTaskSignPo, BpmTaskSign> {

	/**
	 * 同一批次（一次会签）的投票记录
	 * @param batch 批次
	 * @return
	 */
	List<BpmTaskSignPo> findByBatch(String batch);

	/**
	 * 任务的投票记录
	 * @param taskId 任务ID
	 * @return
	 */
	List<BpmTaskSignPo> findByTaskId(String taskId);

	/**
	 * 任务中某个投票人的投票记录，投票人为空时取任务的第一条
	 * @param taskId 任务ID
	 * @param qualifiedId 投票人ID
	 * @return
	 */
	BpmTaskSignPo getByTaskId(String taskId, String qualifiedId);

	/**
	 * 任务中给定序号的投票记录，序号为空时取任务的第一条
	 * @param taskId 任务ID
	 * @param index 序号
	 * @return
	 */
	BpmTaskSignPo getByTaskId(String taskId, Integer index);

	/**
	 * 是否会签任务（有投票记录）
	 * @param taskId 任务ID
	 * @return
	 */
	boolean isSign(String taskId);
}
