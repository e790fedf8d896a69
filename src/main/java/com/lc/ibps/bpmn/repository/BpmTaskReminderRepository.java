package com.lc.ibps.bpmn.repository;

import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.domain.BpmTaskReminder;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 
 * <pre> 
 * 描述：[任务提醒表]获取实体
 * </pre>
 */
public interface BpmTaskReminderRepository extends IRepository<String, BpmTaskReminderPo, BpmTaskReminder> {

	/**
	 * 将节点列表中的当前节点放在启用列表的第一条。
	 * @param nodes
	 * @param curNodeId
	 * @return
	 */
	List<IBpmNodeDefine> wrapNodeForCurFirst(List<IBpmNodeDefine> nodes, String curNodeId);

	/**
	 * 根据流程别名，节点ID，获取提醒
	 * @param defId 流程别名，或节点ID
	 * @param nodeId 节点ID
	 * @return 
	 */
	List<BpmTaskReminderPo> findByDefIdAndNodeId(String defId, String nodeId);
	
	/**
	 * 获取关联起算时间
	 * @param procInstId 流程实例ID
	 * @param relNodeId 关联起算起点节点
	 * @param relNodeEvent 关联起算节点事件
	 * @return 
	 */
	Date getRelStartTime(String procInstId, String relNodeId, String relNodeEvent);
	
	/**
	 * 获取全程起算时间
	 * @param instId 流程实例ID
	 * @return 
	 */
	Date getGlobalStartTime(String instId);

	/**
	 * 中当前任务的办理人的人员信息，与用户组合并，并使入办理人ID与指派ID列表中。
	 * @param task 待办任务
	 */
	Set<String> findUserSetByTask(BpmTaskPo task);

	/**
	 * 根据流程别名获取流程督办信息
	 *
	 * @param defId
	 * @return List<BpmTaskReminderPo> 提醒实体列表
	 */
	List<BpmTaskReminderPo> findByDefId(String defId);

	/**
	 * 根据流程定义ID找到流程对应的整个流程节点上的提醒记录
	 * @param defId
	 * @return
	 */
	List<BpmTaskReminderPo> findByDefIdAndNodeNull(String defId);

	/**
	 * 根据流程ID获取流程的提醒信息
	 * @param defIds
	 * @return
	 */
	Map<String, List<BpmTaskReminderPo>> findByDefIds(List<String> defIds);
}
