/*
 * Serializable holder for settings keyed by defId and nodeId, with five String switches
 * (sendMessage, updateExecutor, displayPending, verifyButtonPermissions, displayBpmPath) and a
 * tenantId. An instance is built either empty and filled through setters, or in one step through
 * the eight-argument constructor. No value is checked, so any String, including null, is kept as
 * given.
 */
package com.lc.ibps.bpmn.persistence.entity;

import java.io.Serializable;

/**
 * 
 * <pre> 
 * 描述：流程节点同步设置
 * </pre>
 */
public class BpmNodeSyncPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String defId;
	private String nodeId;
	private String sendMessage;
	private String updateExecutor;
	private String displayPending;
	private String verifyButtonPermissions;
	private String displayBpmPath;
	private String tenantId;

	/**
	 * Needed because declaring the eight-argument constructor removes Java's implicit no-argument
	 * one; code that creates an empty instance first relies on it.
	 */
	public BpmNodeSyncPo() {
	}

	/**
	 * All eight parameters are Strings, so swapping two of them still compiles; tenantId is not a
	 * parameter and stays null until setTenantId is called.
	 */
	public BpmNodeSyncPo(String id, String defId, String nodeId, String sendMessage, String updateExecutor, String displayPending, String verifyButtonPermissions, String displayBpmPath) {
		this.id = id;
		this.defId = defId;
		this.nodeId = nodeId;
		this.sendMessage = sendMessage;
		this.updateExecutor = updateExecutor;
		this.displayPending = displayPending;
		this.verifyButtonPermissions = verifyButtonPermissions;
		this.displayBpmPath = displayBpmPath;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDefId() {
		return defId;
	}

	public void setDefId(String defId) {
		this.defId = defId;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getSendMessage() {
		return sendMessage;
	}

	public void setSendMessage(String sendMessage) {
		this.sendMessage = sendMessage;
	}

	public String getUpdateExecutor() {
		return updateExecutor;
	}

	public void setUpdateExecutor(String updateExecutor) {
		this.updateExecutor = updateExecutor;
	}

	public String getDisplayPending() {
		return displayPending;
	}

	public void setDisplayPending(String displayPending) {
		this.displayPending = displayPending;
	}

	public String getVerifyButtonPermissions() {
		return verifyButtonPermissions;
	}

	public void setVerifyButtonPermissions(String verifyButtonPermissions) {
		this.verifyButtonPermissions = verifyButtonPermissions;
	}

	public String getDisplayBpmPath() {
		return displayBpmPath;
	}

	public void setDisplayBpmPath(String displayBpmPath) {
		this.displayBpmPath = displayBpmPath;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}
}
