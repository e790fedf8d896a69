package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;
import com.lc.ibps.bpmn.api.model.vo.ApprovalVo;

import java.util.List;
import java.util.Map;

/**
 * 流程审批意见服务。
 */
public interface BpmApprovalService {

	/**
	 * 根据流程实例ID获取运行中的审批意见。
	 */
	List<IBpmTaskApproval> findInstApproves(String procInstId);

	/**
	 * 根据流程实例ID和节点ID获取审批意见。
	 *
	 * @param isAuditorNull 是否包含未审批（审批人为空）的记录
	 */
	List<IBpmTaskApproval> findByInstNodeId(String instId, String nodeId, boolean isAuditorNull);

	/**
	 * 根据流程实例ID和节点ID获取历史审批意见。
	 */
	List<IBpmTaskApproval> findHisByInstNodeId(String instId, String nodeId, boolean isAuditorNull);

	/**
	 * 获取实例经过各节点的表单意见。
	 */
	List<IBpmTaskApproval> getFormOpinionByInstId(String procInstId);

	/**
	 * 获取一个会签批次的审批意见。
	 */
	List<IBpmTaskApproval> findSignApprovalHis(String batch);

	/**
	 * 获取审批历史（运行中或已结束），并记录查看日志。
	 */
	List<IBpmTaskApproval> findApprovalHis(String procInstId, String curUser);

	/**
	 * 获取外部子流程节点下各子流程的审批意见。
	 */
	List<List<IBpmTaskApproval>> findCallSubApprovalHis(String procInstanceId, String nodeId);

	/**
	 * 获取节点的审批人信息。
	 */
	Map<String, Object> getNodeApprovalMap(String instId, String nodeId);

	/**
	 * 新增一条自动执行状态的审批意见。
	 */
	void create(IBpmTaskApproval approval);

	/**
	 * 获取同一业务单据各轮流程的审批历史。
	 */
	List<IBpmTaskApproval> findApprovalHisFm(String procInstId, String curUser);

	/**
	 * 按参数更新审批记录的状态。
	 */
	void updateByVo(ApprovalVo vo);
}
