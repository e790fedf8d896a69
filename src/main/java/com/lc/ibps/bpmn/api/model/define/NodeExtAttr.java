/*
 * Holds the three nodeExtAttr switches as plain strings with no parsing. Each value is whatever
 * text was set, or null until set.
 */
package com.lc.ibps.bpmn.api.model.define;

import java.io.Serializable;

/**
 * 节点扩展属性 nodeExtAttr（JSON）：待办显示、按钮权限校验、流程图显示
 */
public class NodeExtAttr implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each switch is text, not a boolean; callers compare the string themselves.
	 */
	private String displayPending;
	private String verifyButtonPermissions;
	private String displayBpmPath;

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
}
