/*
 * Holds one node's attributes as plain mutable fields. Strings stay null and flags stay false
 * until a setter runs. The JSON settings are kept as unparsed text, and nothing here checks that
 * gatewayType is fork or join.
 */
package com.lc.ibps.bpmn.api.model.define;

import java.io.Serializable;

/**
 * 节点属性：由节点的 attributes 扩展元素按属性名逐项设置
 */
public class NodeAttributes implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Node ID the attributes describe; nothing in this class ties it to the node that holds the
	 * object, so keep them in step when setting it.
	 */
	private String nodeId;
	/** 同步网关的类型：fork 发散，join 合并 */
	private String gatewayType;
	/** 节点按钮是否已配置（已配置时用节点自己的按钮） */
	private boolean buttonInitialized;
	/** 是否隐藏流程预览 */
	private boolean hidePath;
	/** 下一节点执行人设置，含 next 时计算后续节点的执行人 */
	private String nextNodeExecutor;
	/** 无执行人时是否跳过 */
	private boolean skipExecutorEmpty;
	/** 消息模板设置（JSON，按通知类型） */
	private String messageSetting;
	/** 签章证书类型，非空时替代流程的设置 */
	private String certificate;
	/** 签章关键字设置（JSON，按关键字方式分节） */
	private String stampKeyword;

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getGatewayType() {
		return gatewayType;
	}

	public void setGatewayType(String gatewayType) {
		this.gatewayType = gatewayType;
	}

	/**
	 * Primitive flags default to false when the attribute was never set.
	 */
	public boolean isButtonInitialized() {
		return buttonInitialized;
	}

	public void setButtonInitialized(boolean buttonInitialized) {
		this.buttonInitialized = buttonInitialized;
	}

	public boolean isHidePath() {
		return hidePath;
	}

	public void setHidePath(boolean hidePath) {
		this.hidePath = hidePath;
	}

	/**
	 * Stored as free text; whether it contains next is up to the reader to test.
	 */
	public String getNextNodeExecutor() {
		return nextNodeExecutor;
	}

	public void setNextNodeExecutor(String nextNodeExecutor) {
		this.nextNodeExecutor = nextNodeExecutor;
	}

	public boolean isSkipExecutorEmpty() {
		return skipExecutorEmpty;
	}

	public void setSkipExecutorEmpty(boolean skipExecutorEmpty) {
		this.skipExecutorEmpty = skipExecutorEmpty;
	}

	public String getMessageSetting() {
		return messageSetting;
	}

	public void setMessageSetting(String messageSetting) {
		this.messageSetting = messageSetting;
	}

	/**
	 * Returned as stored; any fallback to the process-level certificate when it is blank does not
	 * happen in this class.
	 */
	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	/**
	 * Raw JSON text, not parsed here.
	 */
	public String getStampKeyword() {
		return stampKeyword;
	}

	public void setStampKeyword(String stampKeyword) {
		this.stampKeyword = stampKeyword;
	}
}
