package com.lc.ibps.bpmn.api.model.node;

import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;

import java.util.List;
import java.util.Map;

/**
 * 流程节点定义
 */
public interface IBpmNodeDefine {

	/** 节点ID（BPMN 元素的 id） */
	String getNodeId();

	/** 节点名称 */
	String getName();

	/** 节点类型 */
	NodeType getType();

	/** 前面的节点（由连线得出） */
	List<IBpmNodeDefine> getIncomeNodeList();

	/** 后面的节点（由连线得出） */
	List<IBpmNodeDefine> getOutgoingNodeList();

	/** 节点所在的流程模型；内嵌子流程中的节点为子流程的模型 */
	IBpmProcDefine<? extends IBpmProcExtendDefine> getBpmProcDefine();

	/** 内嵌子流程中的节点所属的子流程节点，其他为 null */
	IBpmNodeDefine getParentBpmNodeDefine();

	/** 节点属性，未配置属性时为 null */
	NodeAttributes getLocalProperties();

	/** 节点配置的按钮 */
	List<Button> getButtonList();

	/** 出线条件：目标节点ID -> 条件表达式，按 XML 中连线的顺序 */
	Map<String, String> getConditionMap();

	/** 节点上给定类型的插件上下文，没有时为 null */
	IBpmPluginContext getPluginContext(Class<?> clazz);
}
