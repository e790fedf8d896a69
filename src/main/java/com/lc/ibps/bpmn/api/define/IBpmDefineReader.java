package com.lc.ibps.bpmn.api.define;

import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;

import java.io.IOException;
import java.util.List;

import javax.xml.bind.JAXBException;

/**
 * 流程定义读取器：按流程定义ID读出流程定义模型及其节点
 */
public interface IBpmDefineReader {

	/**
	 * 流程定义模型，定义不存在时为 null
	 */
	@SuppressWarnings("rawtypes")
	IBpmProcDefine getBpmProcDefine(String procDefineId);

	/**
	 * 按引擎中的流程定义ID取流程定义模型，不存在时为 null
	 */
	@SuppressWarnings("rawtypes")
	IBpmProcDefine getBpmProcDefineByBpmn(String bpmnDefineId);

	/**
	 * 流程的节点，定义不存在时为空列表
	 */
	List<IBpmNodeDefine> findNode(String procDefineId);

	/**
	 * 给定类型的节点
	 */
	List<IBpmNodeDefine> findNodeByType(String procDefineId, NodeType nodeType);

	/**
	 * 除开始、结束、子流程和网关以外的节点
	 */
	List<IBpmNodeDefine> findNodeWithoutSD(String procDefineId);

	/**
	 * 给定节点之前的节点（不含开始、结束节点），前面的在前
	 */
	List<IBpmNodeDefine> findNodeNoStartEndBehand(String procDefineId, String nodeId);

	/**
	 * 包括内嵌子流程中的节点
	 */
	List<IBpmNodeDefine> findNodeWithSubProcess(String procDefineId);

	/**
	 * 节点定义，先找主流程，再找内嵌子流程；没有时为 null
	 */
	IBpmNodeDefine getNode(String procDefineId, String nodeId);

	/**
	 * 开始节点
	 */
	IBpmNodeDefine getStartEvent(String procDefineId);

	/**
	 * 开始节点之后的第一批用户任务（含会签）节点
	 */
	List<IBpmNodeDefine> findFistNodeOnlyUserTask(String procDefineId);

	/**
	 * 主流程的节点
	 * @param ignoreSub 是否去掉子流程节点
	 */
	List<IBpmNodeDefine> findMainNode(String procDefineId, Boolean ignoreSub);

	/**
	 * 内嵌子流程中的节点
	 */
	List<IBpmNodeDefine> findSubProcessNode(String procDefineId, String nodeId);

	/**
	 * 只由 BPMN XML 得出节点，XML 中没有定义或流程时为 null
	 */
	List<IBpmNodeDefine> findBpmNodeDefineListByXml(String bpmnXml) throws JAXBException, IOException;

	/**
	 * 清除流程定义模型的缓存
	 */
	void cleanCache(String procDefineId);
}
