package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmTaskChange;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;

import java.util.List;
import java.util.Map;

/**
 * 
 * <pre> 
 * 描述：[任务变更表]获取实体
 * </pre>
 */
public interface BpmTaskChangeRepository extends IRepository<String, BpmTaskChangePo, BpmTaskChange> {
      /**
     * 获取任务委托，级联子表数据
     * @param id 主键
     * @return 
     */
	BpmTaskChangePo loadCascade(String id);

	/**
	 * 获取委托状态，没有返回空字符
	 * @param taskId 任务ID
	 * @param executeUserId 执行用户ID
	 * @param status 状态
	 * @return String
	 */
	String getStatus(String taskId, String executeUserId, String status);

	/**
	 * 获取任务委托状态，按委托人分组返回
	 * @param taskId 任务主键
	 * @param status 状态
	 * @return List<Map<String, String>>
	 */
	List<Map<String, String>> findUserByTask(String taskId, String status);

	/**
	 * 获取任务委托
	 * @param taskId 任务ID
	 * @param status 状态
	 * @return  List<BpmTaskChangePo>
	 */
	List<BpmTaskChangePo> findByTask(String taskId, String status);

	/**
	 * 获取任务变更表中的一条记录
	 * @param taskId 任务ID
	 * @param executeUserId 执行用户
	 * @param status 状态
	 * @return BpmTaskChangePo
	 */
	BpmTaskChangePo getByTaskIdAndExecutorId(String taskId, String executeUserId, String status);

	/**
	 * 根据流程实例ID和节点ID获取委托任务数据
	 * @param instId 流程实例ID
	 * @param nodeId 流程节点
	 * @param status 状态
	 * @return List<BpmTaskChangePo>
	 */
	List<BpmTaskChangePo> findByInstNode(String instId, String nodeId, String status);

	/**
	 * 根据流程实例ID获取委托任务数据
	 * @param instIds 流程实例ID列表
	 * @return List<BpmTaskChangePo>
	 */
	List<BpmTaskChangePo> findByInst(List<String> instIds);

	/**
	 * 根据参数查询委托记录数
	 * @param queryFilter
	 * @return
	 */
	Integer queryCount(QueryFilter queryFilter);

	/**
	 * 根据任务ID列表，获取任务委托，按任务ID分组返回
	 * @param taskIds 任务ID列表
	 * @param status 状态
	 * @return Map<String, List<Map<String, String>>>
	 */
	Map<String, List<Map<String, String>>> findUserByTasks(List<String> taskIds, String status);

	/**
	 * 获取任务委托
	 * @param taskIds 任务ID列表
	 * @param status 状态
	 * @return List<BpmTaskChangePo>
	 */
	List<BpmTaskChangePo> findByTasks(List<String> taskIds, String status);

	/**
	 * 获取任务委托，级联子表数据
	 * @param taskIds  任务ID列表
	 * @param status 状态
	 * @return Map<String, List<BpmTaskChangePo>>
	 */
	Map<String, List<BpmTaskChangePo>> findByTaskIdsCascade(List<String> taskIds, String status);


}
