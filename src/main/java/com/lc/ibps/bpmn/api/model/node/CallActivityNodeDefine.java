/*
 * Adds to the base node only the key of the called process, which is null until set.
 */
package com.lc.ibps.bpmn.api.model.node;

/**
 * 外部子流程节点
 */
public class CallActivityNodeDefine extends BaseNodeDefine {

	private static final long serialVersionUID = 1L;

	/** 调用的流程 key（callActivity 的 calledElement） */
	private String flowKey;

	public String getFlowKey() {
		return flowKey;
	}

	public void setFlowKey(String flowKey) {
		this.flowKey = flowKey;
	}
}
