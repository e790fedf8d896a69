package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

import java.util.List;

/**
 * 
 * <pre> 
 * 描述：[操作历史记录表]获取实体
 * </pre>
 */
public interface BpmApproveHisRepository extends IRepository<String, BpmApprovePo, BpmApprove> {
      /**
     * 根据流程实例ID获取最初完成的操作历史
     * @param instId 流程实例ID
     * @return 
     */
	List<BpmApprovePo> queryHistorys(String instId);
	
	/**
     * 根据流程实例节点ID
     * @param instId 流程实例ID
     * @param nodeId 流程节点ID
     * @return 
     */
	List<BpmApprovePo> queryHistorys(String instId, String nodeId);
	
	/**
     * 根据流程实例ID、节点ID、是否取无审批人的记录 获取执行结束的操作历史
     * @param instId 流程实例ID
     * @param nodeId 流程节点ID
     * @param isAuditorNull true取无审批人（待审批）的记录 false取已审批的记录
     * @return 
     */
	List<BpmApprovePo> findHisByInstNodeId(String instId, String nodeId, boolean isAuditorNull);
	
	/**
     * 根据流程发起实例ID、流程别名、返回指定子流程定义最近一次数据
     * @param pinstId 流程发起实例ID
     * @param defId 流程别名
     * @return 
     */
	List<BpmApprovePo> findHisByPinstDefId(String pinstId, String defId);
	
	/**
     * 加载所有历史审批数据
     * @return 
     */
	List<BpmApprovePo> findAllHis();
	
	/**
	 * 根据supInstId和多个supNodeId获取历史审批记录
	 * @param supInstId 
	 * @param supNodeId
	 * @return
	 */
	List<BpmApprovePo> findHisBySupInstIdNodeIds(String supInstId, List<String> supNodeId);

	/**
	 * 是否正常会签的保存意见。
	 * @param taskId
	 * @return
	 */
	boolean isNormalSign(String taskId);
}
