/*
 * Holds the notify items of a process notify plugin grouped per event, as filled by
 * ProcNotifyPluginContext.parse.
 */
package com.lc.ibps.bpmn.plugin.execution.procnotify.def;

import com.lc.ibps.bpmn.api.constant.EventType;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.plugin.task.tasknotify.def.model.NotifyVo;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 流程通知（抄送）插件定义：按事件分组的通知项
 */
public class ProcNotifyPluginDefine implements IBpmPluginDefine {

	private static final long serialVersionUID = 1L;

	/**
	 * The LinkedHashMap keeps events in the order they were first seen; the getter exposes this
	 * live map, which is how callers fill it.
	 */
	private Map<EventType, NotifyVo> notifyVoMap = new LinkedHashMap<EventType, NotifyVo>();

	public Map<EventType, NotifyVo> getNotifyVoMap() {
		return notifyVoMap;
	}
}
