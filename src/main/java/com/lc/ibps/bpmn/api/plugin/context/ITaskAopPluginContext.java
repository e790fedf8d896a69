/*
 * Same parse contract, exposing its define typed for task AOP plugins.
 */
package com.lc.ibps.bpmn.api.plugin.context;

import com.lc.ibps.bpmn.api.plugin.def.ITaskAopPluginDefine;

/**
 * 任务前置、后置插件上下文
 */
public interface ITaskAopPluginContext extends IPluginContext {

	ITaskAopPluginDefine getTaskAopPluginDef();
}
