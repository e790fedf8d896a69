package com.lc.ibps.bpmn.api.nat.inst;

/**
 * 引擎创建流程实例后的回调：以流程变量 processInstanceFunction 交给引擎，
 * 引擎实例有了ID后以该ID调用一次，由此保存BPM流程实例。
 */
public interface CreateInstanceService {

	/**
	 * @param bpmnInstId 引擎流程实例ID
	 */
	void create(String bpmnInstId);
}
