package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskReminderRec;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;

import java.util.List;
import java.util.Map;

/**
 * 
 * <pre> 
 * 描述：[任务催办历史表]获取实体
 * </pre>
 */
public interface BpmTaskReminderRecRepository extends IRepository<String, BpmTaskReminderRecPo, BpmTaskReminderRec> {
      /**
     * 获取当前任务的 催办/转办次数
     * @param taskId 任务ID
     * @param userId 用户ID
     * @param type 催办任务类型 1：转办 2：委托 3：干预
     * @return 
     */
	int getAmountByUserTaskId(String taskId, String userId, int type);
	
	/**
     * 根据用户id，获取当前任务的 催办/转办次数
     * @param taskId 任务ID
     * @param userIds 用户ID列表
     * @param type 催办任务类型 1：转办 2：委托 3：干预
     * @return 
     */
	Map<String, Integer> findAmountByUserTaskId(String taskId, List<String> userIds, int type);
	
	/**
     * 获取当前处理人任务被催办的次数
     * @param userId 用户ID
     * @param instIds 实例ID列表
     * @return 
     */
	Map<String, Integer> findRemindTimesByUserId(String userId, List<String> instIds);
	
	/**
     * 获取当前任务的 催办/转办次数
     * @param taskId 任务ID
     * @param type 催办任务类型 1：转办 2：委托 3：干预
     * @return 
     */
	int getAmountByTaskId(String taskId, Short type);
	
	/**
     * 获取当前用户对当前任务的最后一次催办/逾期记录
     * @param taskId 任务id
	 * @param userId 执行人id
     * @return 
     */
	BpmTaskReminderRecPo getLastReminderRec(String taskId, String userId);
	
	/**
     * 获取当前任务的催办/逾期记录
     * @param taskId 任务id
     * @return 
     */
	List<BpmTaskReminderRecPo> findByTaskId(String taskId);
	


}
