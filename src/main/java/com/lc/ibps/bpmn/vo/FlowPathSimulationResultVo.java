/*
 * Describes one node of a simulated flow path: its position, id, name and type, the approvers on
 * it, and whether the path view shows it. It is a plain serializable bean; the setters store
 * values as given, with no checks.
 */
package com.lc.ibps.bpmn.vo;

import java.io.Serializable;
import java.util.List;

/**
 * 
 * <pre> 
 * 描述：流程模拟的一个节点
 * </pre>
 */
public class FlowPathSimulationResultVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 序号，从1开始 */
	private int index;
	private String nodeId;
	private String nodeName;
	private String nodeType;
	/**
	 * setAssigners keeps the given list itself, so later changes to that list show here. The field
	 * is null until set.
	 */
	private List<Assigner> assigners;
	/** 是否在流程路径中显示该节点 */
	private boolean displayBpmPath;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeType() {
		return nodeType;
	}

	public void setNodeType(String nodeType) {
		this.nodeType = nodeType;
	}

	public List<Assigner> getAssigners() {
		return assigners;
	}

	public void setAssigners(List<Assigner> assigners) {
		this.assigners = assigners;
	}

	public boolean isDisplayBpmPath() {
		return displayBpmPath;
	}

	public void setDisplayBpmPath(boolean displayBpmPath) {
		this.displayBpmPath = displayBpmPath;
	}
}
