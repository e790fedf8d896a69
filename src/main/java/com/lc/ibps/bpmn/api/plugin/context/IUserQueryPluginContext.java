package com.lc.ibps.bpmn.api.plugin.context;

import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;

/**
 * 需要计算人员的插件上下文
 */
public interface IUserQueryPluginContext {

	/**
	 * 计算人员所用插件的类型，按类型取 Spring Bean
	 */
	Class<? extends IBpmUserCalcPlugin> getUserQueryPluginClass();
}
