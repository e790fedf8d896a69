/*
 * Fixed after construction: the name, target node text and hide flag are set once in the
 * constructor, and there are no setters.
 */
package com.lc.ibps.bpmn.api.model.node;

import java.io.Serializable;

/**
 * 表单意见配置
 */
public class ProcFormOpinion implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 意见输入框名称 */
	private String name;
	/** 输出到的节点，JSON 数组文本，如 ["task_1","task_2"] */
	private String nodeId;
	/** 意见不输入时是否隐藏 */
	private Boolean bpmOpinionHide;

	public ProcFormOpinion(String name, String nodeId, Boolean bpmOpinionHide) {
		this.name = name;
		this.nodeId = nodeId;
		this.bpmOpinionHide = bpmOpinionHide;
	}

	public String getName() {
		return name;
	}

	public String getNodeId() {
		return nodeId;
	}

	/**
	 * Boxed Boolean, so the value may be null as well as true or false, and unboxing a null
	 * throws.
	 */
	public Boolean getBpmOpinionHide() {
		return bpmOpinionHide;
	}
}
