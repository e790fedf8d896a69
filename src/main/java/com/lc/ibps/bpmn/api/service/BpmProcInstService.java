package com.lc.ibps.bpmn.api.service;

import com.lc.ibps.bpmn.api.cmd.ProcInstCmd;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;

/**
 * 流程实例服务。
 */
public interface BpmProcInstService {

	/**
	 * 启动流程实例。
	 *
	 * @param procInstCmd 启动命令
	 * @return 流程实例
	 */
	IBpmProcInst startProcInst(ProcInstCmd procInstCmd);

	/**
	 * 挂起流程实例。
	 *
	 * @param procInstId 流程实例ID
	 * @param processInstId 引擎流程实例ID
	 * @return 是否成功
	 */
	boolean suspendProcInst(String procInstId, String processInstId);

	/**
	 * 恢复流程实例。
	 *
	 * @param procInstId 流程实例ID
	 * @param processInstId 引擎流程实例ID
	 * @return 是否成功
	 */
	boolean recoverProcInst(String procInstId, String processInstId);

	/**
	 * 挂起流程实例。
	 *
	 * @param procInstId 流程实例ID
	 * @param processInstId 引擎流程实例ID
	 * @param already 引擎中是否已挂起（如随流程定义挂起）
	 * @param cause 原因
	 * @return 是否成功
	 */
	boolean suspendProcInst(String procInstId, String processInstId, boolean already, String cause);

	/**
	 * 恢复流程实例。
	 *
	 * @param procInstId 流程实例ID
	 * @param processInstId 引擎流程实例ID
	 * @param already 引擎中是否已恢复（如随流程定义恢复）
	 * @param cause 原因
	 * @return 是否成功
	 */
	boolean recoverProcInst(String procInstId, String processInstId, boolean already, String cause);

	/**
	 * 挂起多个任务所在的流程实例。
	 *
	 * @param taskIds 任务ID，逗号分隔
	 * @return 是否成功
	 */
	boolean batchSuspendProcInst(String taskIds);

	/**
	 * 流程实例是否挂起。
	 *
	 * @param processInstId 流程实例ID
	 * @return 是否挂起
	 */
	boolean isSuspendByInst(String processInstId);

	/**
	 * 获取流程实例。
	 *
	 * @param processInstId 流程实例ID
	 * @return 流程实例，没有时为null
	 */
	IBpmProcInst getProcInst(String processInstId);

	/**
	 * 按引擎流程实例ID获取流程实例，运行中没有时取历史。
	 *
	 * @param bpmnInstId 引擎流程实例ID
	 * @return 流程实例
	 */
	IBpmProcInst getProcInstByBpmnInst(String bpmnInstId);

	/**
	 * 获取顶层流程实例。
	 *
	 * @param instId 流程实例ID
	 * @return 顶层流程实例
	 */
	IBpmProcInst getTopBpmProcInst(String instId);
}
