/*
 * Holds one process definition: its identifying fields, the ordered node definitions, optional
 * process-level extension settings and a link to an enclosing definition. The gateway and
 * call-activity lookups share the recursive collect helper. collect can descend through
 * SubProcNodeDefine nodes into their child definitions' node lists, level by level. Each lookup
 * returns a new list, but the nodes in it are the model's own objects.
 */
package com.lc.ibps.bpmn.model.define;

import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SubProcNodeDefine;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 流程定义模型。
 * 主流程的模型带流程级扩展设置；内嵌子流程的模型只有节点，并指向所属的流程模型。
 */
public class BpmProcDefine implements IBpmProcDefine<BpmProcExtendDefine>, Serializable {

	private static final long serialVersionUID = 1L;

	private String procDefineId;
	private String procDefineName;
	private String procDefineKey;
	private String sysAlias;
	/**
	 * It starts as an empty list and must not be null when a lookup runs, because the setter
	 * stores whatever it is given.
	 */
	private List<IBpmNodeDefine> bpmNodeDefineList = new ArrayList<IBpmNodeDefine>();
	private BpmProcExtendDefine bpmProcExtendDefine;
	/**
	 * Set on the model of an embedded subprocess to reach its owner; this class only stores and
	 * returns it.
	 */
	private IBpmProcDefine<BpmProcExtendDefine> parentBpmProcDefine;

	@Override
	public String getProcDefineId() {
		return procDefineId;
	}

	public void setProcDefineId(String procDefineId) {
		this.procDefineId = procDefineId;
	}

	@Override
	public String getProcDefineName() {
		return procDefineName;
	}

	public void setProcDefineName(String procDefineName) {
		this.procDefineName = procDefineName;
	}

	@Override
	public String getProcDefineKey() {
		return procDefineKey;
	}

	public void setProcDefineKey(String procDefineKey) {
		this.procDefineKey = procDefineKey;
	}

	@Override
	public String getSysAlias() {
		return sysAlias;
	}

	public void setSysAlias(String sysAlias) {
		this.sysAlias = sysAlias;
	}

	@Override
	public List<IBpmNodeDefine> getBpmNodeDefineList() {
		return bpmNodeDefineList;
	}

	public void setBpmNodeDefineList(List<IBpmNodeDefine> bpmNodeDefineList) {
		this.bpmNodeDefineList = bpmNodeDefineList;
	}

	@Override
	public IBpmNodeDefine getStartEvent() {
		// Returns the first START node in list order and searches only this level, not embedded
		// subprocesses.
		for (IBpmNodeDefine node : bpmNodeDefineList) {
			if (NodeType.START.equals(node.getType())) {
				return node;
			}
		}
		// No START node, which includes an empty list, gives null.
		return null;
	}

	@Override
	public BpmProcExtendDefine getBpmProcExtendDefine() {
		return bpmProcExtendDefine;
	}

	public void setBpmProcExtendDefine(BpmProcExtendDefine bpmProcExtendDefine) {
		this.bpmProcExtendDefine = bpmProcExtendDefine;
	}

	@Override
	public IBpmProcDefine<BpmProcExtendDefine> getParentBpmProcDefine() {
		return parentBpmProcDefine;
	}

	public void setParentBpmProcDefine(IBpmProcDefine<BpmProcExtendDefine> parentBpmProcDefine) {
		this.parentBpmProcDefine = parentBpmProcDefine;
	}

	/**
	 * 条件同步网关
	 * @param withSubProcess 是否包括内嵌子流程（逐层）中的
	 */
	public List<IBpmNodeDefine> getInclusiveGateways(boolean withSubProcess) {
		List<IBpmNodeDefine> list = new ArrayList<IBpmNodeDefine>();
		// includeThisLevel true keeps the top-level matches, and withSubProcess decides whether
		// embedded subprocesses are searched as well.
		collect(bpmNodeDefineList, NodeType.INCLUSIVEGATEWAY, true, withSubProcess, list);
		return list;
	}

	/**
	 * 同步网关
	 * @param withSubProcess 是否包括内嵌子流程（逐层）中的
	 */
	public List<IBpmNodeDefine> getParallelGateways(boolean withSubProcess) {
		List<IBpmNodeDefine> list = new ArrayList<IBpmNodeDefine>();
		collect(bpmNodeDefineList, NodeType.PARALLELGATEWAY, true, withSubProcess, list);
		return list;
	}

	/**
	 * 外部子流程节点
	 * @param withSubProcess 是否包括内嵌子流程（逐层）中的
	 */
	public List<IBpmNodeDefine> getCallActivitys(boolean withSubProcess) {
		List<IBpmNodeDefine> list = new ArrayList<IBpmNodeDefine>();
		collect(bpmNodeDefineList, NodeType.CALLACTIVITY, true, withSubProcess, list);
		return list;
	}

	/**
	 * 内嵌子流程（逐层）中的外部子流程节点，不含主流程上的
	 */
	public List<IBpmNodeDefine> getCallActivitysInSubProccess() {
		List<IBpmNodeDefine> list = new ArrayList<IBpmNodeDefine>();
		// includeThisLevel false skips only the top level. collect switches it to true for child
		// levels, so call activities at every nested depth are returned.
		collect(bpmNodeDefineList, NodeType.CALLACTIVITY, false, true, list);
		return list;
	}

	/**
	 * 收集给定类型的节点
	 * @param nodes 本层节点
	 * @param includeThisLevel 是否收集本层的
	 * @param intoSubProcess 是否进入内嵌子流程收集
	 */
	private static void collect(List<IBpmNodeDefine> nodes, NodeType type, boolean includeThisLevel, boolean intoSubProcess, List<IBpmNodeDefine> result) {
		// The walk is depth-first in list order, and a node's own match is added before the nodes
		// inside it. For [gateway A, subprocess S holding gateway B, gateway C] the result is A,
		// B, C.
		for (IBpmNodeDefine node : nodes) {
			if (includeThisLevel && type.equals(node.getType())) {
				result.add(node);
			}
			// A SubProcNodeDefine is both tested for a type match and entered. A subprocess node
			// of the searched type is therefore added and then also searched.
			if (intoSubProcess && node instanceof SubProcNodeDefine) {
				SubProcNodeDefine subProcess = (SubProcNodeDefine) node;
				// A subprocess node without a child definition is skipped.
				if (subProcess.getBpmChildProcDefine() != null) {
					collect(subProcess.getBpmChildProcDefine().getBpmNodeDefineList(), type, true, true, result);
				}
			}
		}
	}
}
