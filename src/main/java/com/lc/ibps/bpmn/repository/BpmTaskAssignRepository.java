package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskAssign;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;

import java.util.List;
import java.util.Map;

/**
 * 
 * <pre> 
 * 描述：[预估分配用户表]获取实体
 * </pre>
 */
public interface BpmTaskAssignRepository extends IRepository<String, BpmTaskAssignPo, BpmTaskAssign> {
	
	/**
     * 根据taskID获取执行人
     * @param taskId  任务ID
     * @return 
     */
	List<BpmTaskAssignPo> getByTask(String taskId);
	
	/**
     * 根据taskID、执行人、类型 ,获取指定的任务
     * @param taskId  任务ID
     * @param executor  执行人
     * @param type 执行人类型
     * @return 
     */
	BpmTaskAssignPo getByTaskExeType(String taskId, String executor, String type);
	
	/**
     * 根据流程实例ID，获取所有任务执行人
     * @param instIds 流程实例ID列表
     * @return 
     */
	List<BpmTaskAssignPo> getByInst(List<String> instIds);
	
	/**
     * 获取流程待办
     * @param queryFilter  查询参数
     * @return 
     */
	List<String> queryALLExecutor(QueryFilter queryFilter);
	
	/**
     * 根据参与者ID统计数量
     * @param groupId  参与者ID
     * @return 
     */
	Integer countGroup(String groupId);
	
	/**
	 *根据流程任务ID，获取用户列表
	 * @param taskIds 流程任务ID列表
	 * @return 
	 */
	Map<String, List<BpmTaskAssignPo>> findByTasks(List<String> taskIds);
	
	/**
	 *根据流程任务ID，获取用户列表
	 * @param taskIds 流程任务ID列表
	 * @param assignType 排除的指定分配方式
	 * @return 
	 */
	Map<String, List<BpmTaskAssignPo>> findByTasksExcludingAssignType(List<String> taskIds, String assignType);
}
