/*
 * Groups one node's field initialisation settings into two lists: one for before the form shows
 * and one for when it is saved. Both lists are null until set.
 */
package com.lc.ibps.bpmn.api.model.define;

import java.io.Serializable;
import java.util.List;

/**
 * 节点的表单初始化规则
 */
public class FormInitItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * ID of the node whose form these settings apply to.
	 */
	private String nodeId;
	/** 外部子流程中使用时，父流程的 key */
	private String parentDefKey;
	/** 表单显示前的字段设置 */
	private List<FieldInitSetting> showFieldsSetting;
	/** 表单保存时的字段设置 */
	private List<FieldInitSetting> saveFieldsSetting;

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getParentDefKey() {
		return parentDefKey;
	}

	public void setParentDefKey(String parentDefKey) {
		this.parentDefKey = parentDefKey;
	}

	public List<FieldInitSetting> getShowFieldsSetting() {
		return showFieldsSetting;
	}

	/**
	 * The list is stored by reference, so later changes the caller makes to it show through here.
	 */
	public void setShowFieldsSetting(List<FieldInitSetting> showFieldsSetting) {
		this.showFieldsSetting = showFieldsSetting;
	}

	public List<FieldInitSetting> getSaveFieldsSetting() {
		return saveFieldsSetting;
	}

	public void setSaveFieldsSetting(List<FieldInitSetting> saveFieldsSetting) {
		this.saveFieldsSetting = saveFieldsSetting;
	}
}
