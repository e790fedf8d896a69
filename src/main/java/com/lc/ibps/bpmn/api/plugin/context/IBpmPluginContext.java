/*
 * Adds read access to the define that the element parse produced.
 */
package com.lc.ibps.bpmn.api.plugin.context;

import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;

/**
 * 流程插件上下文，持有解析出的插件定义
 */
public interface IBpmPluginContext extends IPluginContext {

	IBpmPluginDefine getBpmPluginDefine();
}
