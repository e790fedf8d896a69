/*
 * Signature parameters for script callers: the shared fields plus a process definition ID and a
 * node ID, with plain accessors and no checks.
 */
package com.lc.ibps.bpmn.fw.entity;

/**
 * 脚本调用签名接口的参数：在公共参数之外，以流程定义ID和节点ID指定节点。
 */
public class FwSignatureScriptParamVo extends BaseFwSignatureParamVo {

	private static final long serialVersionUID = 1L;

	/**
	 * 流程定义ID
	 */
	private String procDefId;
	/**
	 * 节点ID
	 */
	private String nodeId;

	public String getProcDefId() {
		return procDefId;
	}

	public void setProcDefId(String procDefId) {
		this.procDefId = procDefId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
}
