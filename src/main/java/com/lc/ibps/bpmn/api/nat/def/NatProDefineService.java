package com.lc.ibps.bpmn.api.nat.def;

import java.util.Date;

/**
 * 引擎中的流程定义：发布、挂起与激活
 */
public interface NatProDefineService {

	/**
	 * 把 BPMN XML 发布到引擎
	 * @param name 部署名，也是资源名的前缀
	 * @param bpmnXml BPMN XML
	 * @return 部署ID
	 */
	String deploy(String name, String bpmnXml);

	/**
	 * 部署中的流程定义ID
	 * @param deployId 部署ID
	 */
	String getProcessDefinitionIdByDeployId(String deployId);

	/**
	 * 挂起引擎流程定义
	 * @param processDefinitionId 引擎流程定义ID
	 * @param suspendProcessInstances 是否同时挂起它的流程实例
	 * @param suspensionDate 不用：总是立即挂起（调用方即时改定义与实例的状态，引擎的作业执行器不运行）
	 */
	void suspendProcessDefinitionById(String processDefinitionId, boolean suspendProcessInstances, Date suspensionDate);

	/**
	 * 激活引擎流程定义
	 * @param processDefinitionId 引擎流程定义ID
	 * @param activateProcessInstances 是否同时激活它的流程实例
	 * @param activationDate 不用：总是立即激活，同挂起
	 */
	void activateProcessDefinitionById(String processDefinitionId, boolean activateProcessInstances, Date activationDate);
}
