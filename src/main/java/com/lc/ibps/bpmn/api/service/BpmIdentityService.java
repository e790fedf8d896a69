package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

import java.util.List;
import java.util.Map;

/**
 * 流程参与者服务：任务、节点的参与者。
 */
public interface BpmIdentityService {

	/**
	 * 任务的参与者：有所属人时为所属人，否则为任务的候选人（用户与组织参与者）。
	 * @param task 任务
	 * @return 参与者列表
	 */
	List<BpmIdentity> getByBpmTask(BpmTaskPo task);

	/**
	 * 能处理任务的参与者：任务的参与者，以及任务转办、代理中的受理人。
	 * @param task 任务
	 * @return 参与者列表
	 */
	List<BpmIdentity> getListByBpmTask(BpmTaskPo task);

	/**
	 * 已结束流程实例中节点的参与者：取自节点的历史审批记录。
	 * @param instId 流程实例ID
	 * @param nodeId 节点ID
	 * @return 参与者列表
	 */
	List<BpmIdentity> getHisByNode(String instId, String nodeId);

	/**
	 * 节点的参与者，同 {@link #findByDefIdNodeIdData(Map, String, String, String, String, boolean, boolean)}，不给出当前用户。
	 */
	List<BpmIdentity> findByDefIdNodeIdData(Map<String, Object> vars, String defId, String instId, String nodeId, boolean includeGroup, boolean includeHistory);

	/**
	 * 节点的参与者。给出流程实例时为实例在该节点上待办的参与者；没有待办且 includeHistory 时，
	 * 为节点审批记录中的可执行人。没有给出流程实例时，为节点人员设置按流程变量算出的参与者。
	 * @param vars 流程变量
	 * @param curUser 当前用户
	 * @param defId 流程定义ID
	 * @param instId 流程实例ID，可为空
	 * @param nodeId 节点ID
	 * @param includeGroup 是否包含组织参与者（否则只有用户）
	 * @param includeHistory 没有待办时是否取节点的审批记录
	 * @return 参与者列表
	 */
	List<BpmIdentity> findByDefIdNodeIdData(Map<String, Object> vars, String curUser, String defId, String instId, String nodeId, boolean includeGroup, boolean includeHistory);
}
