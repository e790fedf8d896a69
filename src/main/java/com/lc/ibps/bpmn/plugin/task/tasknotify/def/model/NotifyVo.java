/*
 * Collects the notify items of one event in the order they are added.
 */
package com.lc.ibps.bpmn.plugin.task.tasknotify.def.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个事件上的通知项
 */
public class NotifyVo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts empty and is never replaced, so addNotifyItem can append right away.
	 */
	private List<NotifyItem> notifyItemList = new ArrayList<NotifyItem>();

	public List<NotifyItem> getNotifyItemList() {
		return notifyItemList;
	}

	public void addNotifyItem(NotifyItem notifyItem) {
		this.notifyItemList.add(notifyItem);
	}
}
