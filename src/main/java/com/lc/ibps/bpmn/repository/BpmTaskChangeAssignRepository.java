/*
 * Repository for task change assignment records that adds lookups by one or several main record
 * ids and a single-record lookup by task.
 */
package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskChangeAssign;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;

import java.util.List;

/**
 * 
 * <pre> 
 * 描述：[任务变更子表]获取实体
 * </pre>
 */
public interface BpmTaskChangeAssignRepository extends IRepository<String, BpmTaskChangeAssignPo, BpmTaskChangeAssign> {
      /**
     * 根据PID获取子数据
     * @param mainId 主数据ID
     * @return 
     */
	List<BpmTaskChangeAssignPo> findByMainId(String mainId);
	
	/**
     * 根据PIDs获取子数据
     * @param mainIds 主数据ID
     * @return 
     */
	List<BpmTaskChangeAssignPo> findByMainIds(List<String> mainIds);

	/**
	 * Returns one record chosen by task id, executing user id and status, unlike the list lookups
	 * above, which are keyed by main id.
	 */
	BpmTaskChangeAssignPo getTaskChangeAssignByTaskIdExecutorStatus(String taskId, String executeUserId, String status);


}
