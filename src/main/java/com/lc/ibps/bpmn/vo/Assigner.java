/*
 * Holds one approver of a node in a flow simulation: an id, a name and a display label for the
 * approval status. It is a plain serializable bean with no checks.
 */
package com.lc.ibps.bpmn.vo;

import java.io.Serializable;

/**
 * 
 * <pre> 
 * 描述：流程模拟中节点的审批人
 * </pre>
 */
public class Assigner implements Serializable {

	/**
	 * A fixed version id keeps the serialized form readable as long as the fields stay unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/** 审批状态，如"未审核" */
	private String statusLabel;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getStatusLabel() {
		return statusLabel;
	}

	public void setStatusLabel(String statusLabel) {
		this.statusLabel = statusLabel;
	}
}
