package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

import java.util.List;
import java.util.Map;

/**
 * 
 * <pre> 
 * 描述：[操作记录表]获取实体
 * </pre>
 */
public interface BpmApproveRepository extends IRepository<String, BpmApprovePo, BpmApprove> {
      /**
     * 获取流程待办结果数
     * @param queryFilter  查询参数
     * @return 
     */
	Integer queryHandledCount(QueryFilter queryFilter);
	
	/**
     * 获取流程待办
     * @param queryFilter  查询参数
     * @return 
     */
	List<BpmApprovePo> queryHandled(QueryFilter queryFilter);
	
	/**
     * 根据任务ID、状态，获取审批记录
     * @param taskId  任务ID
     * @param status  审批状态
     * @return 
     */
	BpmApprovePo getByTaskId(String taskId, String status);
	
	/**
     * 根据流程实例ID，获取列表
     * @param instId 流程实例ID
     * @return 
     */
	List<BpmApprovePo> getByInstId(String instId);
	
	/**
     * 根据流程实例ID，获取最新的任务列表
     * @param instId 流程实例ID
     * @return 
     */
	List<BpmApprovePo> findCurrentByInstId(String instId);
	
	/**
     * 根据流程实例ID，获取列表
     * @param instId 流程实例ID
     * @param orderField
     * @return 
     */
	List<BpmApprovePo> getByInstId(String instId, String orderField);
	
	/**
     * 根据流程实例ID，获取列表
     * @param instId 流程实例ID
     * @return 
     */
	List<BpmApprovePo> getFormOpinionByInstId(String instId);

    /**
	 *  根据流程实例ID获取BpmApprovePo中任务Id集合
	 * @param instId 流程实例ID
	 * @return List<String> 任务Id集合
	 */
	List<String> getListByInstId(String instId);
	
	/**
     * 获取发起实例ID
     * @param instId 流程实例ID
     * @return 
     */
	String getTopInstId(String instId);

	/**
	 * Returns the approval records of one node within one process instance. It is the list
	 * counterpart of getByInstNodeId, which also narrows by task id and returns a single record.
	 * Here every executor's record for that node comes back.
	 */
	List<BpmApprovePo> getListByInstNodeId(String instId, String nodeId);
	
	/**
     * 根据流程实例ID，节点ID，返回节点下面的数据
     * @param instId 流程实例ID
     * @param nodeId 流程节点Id
     * @param isAuditorNull 是否取无审批人（待审批）的记录
     * @return 
     */
	List<BpmApprovePo> findByInstNodeId(String instId, String nodeId, boolean isAuditorNull);
	
	/**
     * 根据上级流程实例ID、流程别名、返回指定子流程定义最近一次数据
     * @param pinstId 上级流程实例ID
     * @param defId 流程别名
     * @return 
     */
	List<BpmApprovePo> findByPinstDefId(String pinstId, String defId);
	
	/**
     * 根据流程实例IDs，获取列表
     * @param instIds 流程实例ID列表
     * @return 
     */
	List<BpmApprovePo> getByInstIdsAndWait(List<String> instIds);
	
	/**
     * 根据流程实例ID,节点ID、审批动作，获取列表
     * @param instId 流程实例ID
     * @param nodeId 流程节点ID
     * @param status 审批状态（流程审批动作）
     * @return 
     */
	List<BpmApprovePo> findByInstNodeId(String instId, String nodeId, String status);
	
	/**
     * 获取最新或者最老的一条数据
     * @param queryType 查询类型
     * @return 
     */
	BpmApprovePo findByInstIdStatus(String queryType);
	
	/**
     * 获取节点中某一任务的审批记录
     * @param instId 流程实例ID
     * @param nodeId 流程节点Id
     * @param taskId 任务ID，为空时取节点最新的一条
     * @return 
     */
	BpmApprovePo getByInstNodeId(String instId, String nodeId, String taskId);

	  /**
     * 获取各流程实例的审批动作次数
     * @param procInstIds 流程实例id集合
     * @param actionNames 流程审批动作列表，[48.1]操作:同意/通过,[48]操作:弃权,[54]操作废弃/不通过
     * @return 
     */
	Map<String, Integer> getActionTimesByProcInstIds(List<String> procInstIds,List<String> actionNames);

	/**
	 * 是否正常会签的保存意见。
	 * @param taskId
	 * @return
	 */
	boolean isNormalSign(String taskId);

}
