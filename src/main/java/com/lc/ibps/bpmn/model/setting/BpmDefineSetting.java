/*
 * Top-level container of a process definition's settings, pairing one global setting with a list
 * of per-node settings; both stay null until set.
 */
package com.lc.ibps.bpmn.model.setting;

import java.util.List;

/**
 * 流程定义设置：全局设置和节点设置
 */
public class BpmDefineSetting {

	/** 全局设置 */
	private BpmDefineGlobal global;
	/** 节点设置 */
	private List<BpmDefineNode> nodes;

	public BpmDefineGlobal getGlobal() {
		return global;
	}

	public void setGlobal(BpmDefineGlobal global) {
		this.global = global;
	}

	public List<BpmDefineNode> getNodes() {
		return nodes;
	}

	public void setNodes(List<BpmDefineNode> nodes) {
		this.nodes = nodes;
	}
}
