package com.lc.ibps.bpmn.api.plugin.context;

import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;

import org.w3c.dom.Element;

/**
 * 插件上下文。
 * 节点或流程的 plugins 扩展元素下，每个子元素对应名为“元素本地名 + PluginContext”的 Spring Bean，
 * 该 Bean 把元素解析为插件定义。
 */
public interface IPluginContext {

	/**
	 * 解析插件的扩展元素
	 */
	IBpmPluginDefine parse(Element element);
}
