package com.lc.ibps.bpmn.api.model.define;

import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;

import java.util.List;

/**
 * 流程定义模型：节点与流程级扩展设置
 *
 * @param <T> 流程级扩展设置的类型
 */
public interface IBpmProcDefine<T extends IBpmProcExtendDefine> {

	/** 流程定义ID */
	String getProcDefineId();

	/** 流程名称 */
	String getProcDefineName();

	/** 流程 key（BPMN process 的 id） */
	String getProcDefineKey();

	/** 系统别名 */
	String getSysAlias();

	/** 节点列表，按 XML 中的顺序 */
	List<IBpmNodeDefine> getBpmNodeDefineList();

	/** 开始节点，没有时为 null */
	IBpmNodeDefine getStartEvent();

	/** 流程级扩展设置；内嵌子流程的模型没有，为 null */
	T getBpmProcExtendDefine();

	/** 内嵌子流程模型所属的流程模型，主流程为 null */
	IBpmProcDefine<T> getParentBpmProcDefine();
}
