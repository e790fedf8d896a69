package com.lc.ibps.bpmn.api.nat.inst;

import java.util.Map;

/**
 * 引擎流程实例服务。
 */
public interface NatProInstService {

	/**
	 * 按引擎流程定义启动实例，在当前线程同步执行。
	 *
	 * @param bpmnDefId 引擎流程定义ID
	 * @param bizKey 业务主键
	 * @param vars 流程变量
	 * @param curUser 发起人
	 */
	void startProcInst(String bpmnDefId, String bizKey, Map<String, Object> vars, String curUser);

	/**
	 * 启动实例，并从开始节点直接跳到给定的节点。
	 *
	 * @param destinations 目标节点ID
	 */
	void startProcInst(String bpmnDefId, String bizKey, Map<String, Object> vars, String curUser, String[] destinations);

	/**
	 * 挂起引擎流程实例。
	 */
	void suspendProcInstById(String bpmnInstId);

	/**
	 * 激活引擎流程实例。
	 */
	void activateProcInstById(String bpmnInstId);

	/**
	 * 结束并删除引擎流程实例。
	 */
	void endProcInst(String bpmnInstId);

	/**
	 * 取执行上可见的变量，没有时返回null。
	 */
	Object getVariable(String executionId, String name);

	/**
	 * 设置执行上的变量。
	 */
	void setVariable(String executionId, String name, Object value);

	/**
	 * 引擎流程实例的全部变量。
	 */
	Map<String, Object> getVariables(String bpmnInstId);
}
