package com.lc.ibps.bpmn.repository;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.domain.BpmCommonStatment;
import com.lc.ibps.bpmn.persistence.entity.BpmCommonStatmentPo;

import java.util.List;

/**
 * 
 * <pre> 
 * 描述：[常用语表]获取实体
 * </pre>
 */
public interface BpmCommonStatmentRepository extends IRepository<String, BpmCommonStatmentPo, BpmCommonStatment> {
    /**
     * 根据流程ID，流程节点，审批动作  获取当前节点的相同审批类型的常用语列表 （按照排序、时间逆序排序）
     * @param actDefId 流程ID
     * @param nodeId 流程节点ID
     * @param actionName  审批意见
     * @param userId 创建人
     * @return 
     */
	List<BpmCommonStatmentPo> findByParams(String actDefId, String nodeId, String actionName, String userId);

	/**
	 * 根据流程ID，流程节点，审批动作  获取当前节点的相同审批类型的常用语列表 （按照排序、时间逆序排序）排除我自定义的数据
	 * @param actDefId 流程ID
	 * @param nodeId 流程节点ID
	 * @param actionName  审批意见
	 * @param userId 创建人
	 * @param id 常用语id 
	 * @return 
	 */
	List<BpmCommonStatmentPo> findByParamsOutOfMyself(String actDefId, String nodeId, String actionName, String userId, String id);
	
	/**
     * 根据流程ID，流程节点，审批动作  获取当前节点的相同审批类型最后一条常用语信息
     * @param defId 流程ID
     * @param nodeId 流程节点ID
     * @param actionName  审批意见
     * @return 
     */
	BpmCommonStatmentPo getLastByParams(String defId, String nodeId, String actionName);
	
	 /**
     * 查询常用意见（包含默认常用语 不做创建人过滤）<br>
     * queryParams参数：
	 * defId  流程ID
     * nodeId 节点ID
     * action 流程动作
     * @param queryFilter  查询参数
     * @return 
     */
	List<BpmCommonStatmentPo> queryIncludeNull(QueryFilter queryFilter);

	/**
	 * 根据流程ID，流程节点，审批动作以及是否默认常用语  获取当前节点的相同审批类型的常用语列表 <br>
	 * （按照排序、时间逆序排序 ）
	 * @param defId  流程ID
	 * @param nodeId 流程节点ID
	 * @param userId 创建人
	 * @param excludeId 排除的常用语id
	 * @return 
	 */
	List<BpmCommonStatmentPo> findCommonByActionIsDefaultId(String defId, String nodeId, String userId, String excludeId);
	
	/**
     * 获取常用语实体（包含默认项）
     * @param id 常用语id
     * @param userId 用户id
     * @return 
     */
	BpmCommonStatmentPo getByIdAndUserId(String id,String userId);

	/**
	 * 根据审批动作以及创建人 获取常用语的列表   <br>
	 * queryParams参数 ：<br>
	 * action 审批动作<br>
	 * creator 创建人<br>
	 * @param action 审批动作
	 * @param userId 创建人
	 * @return 
	 */
	List<BpmCommonStatmentPo> findByActionAndUserId(String action, String userId);
}
