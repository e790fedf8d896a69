/*
 * Turns a procNotify element into a ProcNotifyPluginDefine that groups notify items by event.
 * parse keeps the trimmed element text in json and reads it as a list of NotifyItem. It then
 * resolves each item's eventType key to an EventType and appends the item to that event's
 * NotifyVo. As a prototype bean, each lookup yields a fresh instance, so the json kept by one
 * parse is not shared with another node's context.
 */
package com.lc.ibps.bpmn.plugin.execution.procnotify.context;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.bpmn.api.constant.EventType;
import com.lc.ibps.bpmn.api.plugin.context.IUserQueryPluginContext;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;
import com.lc.ibps.bpmn.plugin.core.context.AbstractBpmPluginContext;
import com.lc.ibps.bpmn.plugin.execution.procnotify.def.ProcNotifyPluginDefine;
import com.lc.ibps.bpmn.plugin.task.tasknotify.def.model.NotifyItem;
import com.lc.ibps.bpmn.plugin.task.tasknotify.def.model.NotifyVo;

import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.w3c.dom.Element;

/**
 * 流程通知（抄送）插件上下文。
 * 对应 plugins 下的 procNotify 元素，元素内容为通知项的 JSON 数组，如
 * <pre>
 * [{"eventType":"endEvent","msgId":"tpl_cc","userAssignRules":[{"name":"发起人","calcs":[{"pluginType":"starter"}]}]}]
 * </pre>
 * eventType 为 EventType 的 key。
 */
@Component("procNotifyPluginContext")
@Scope(ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class ProcNotifyPluginContext extends AbstractBpmPluginContext implements IUserQueryPluginContext {

	private static final long serialVersionUID = 1L;

	/** 通知项的 JSON 数组 */
	private String json;

	public String getJson() {
		return json;
	}

	@Override
	public IBpmPluginDefine parse(Element element) {
		json = element.getTextContent().trim();
		ProcNotifyPluginDefine define = new ProcNotifyPluginDefine();
		// Items with the same event go into one NotifyVo in JSON order. For example, items A and B
		// that both name endEvent give one NotifyVo holding [A, B].
		for (NotifyItem item : JacksonUtil.getDTOList(json, NotifyItem.class)) {
			define.getNotifyVoMap().computeIfAbsent(getEventType(item.getEventType()), k -> new NotifyVo()).addNotifyItem(item);
		}
		return define;
	}

	private static EventType getEventType(String key) {
		for (EventType eventType : EventType.values()) {
			if (eventType.getKey().equals(key)) {
				return eventType;
			}
		}
		// A key that matches no EventType stops the whole parse with this exception, so no partial
		// definition is returned.
		throw new IllegalArgumentException("Unknown event type " + key);
	}

	@Override
	public Class<? extends IBpmUserCalcPlugin> getUserQueryPluginClass() {
		return IBpmUserCalcPlugin.class;
	}
}
