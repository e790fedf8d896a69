package com.lc.ibps.bpmn.api.plugin.runtime;

/**
 * 人员计算插件：按插件上下文的配置计算人员，由 IUserPluginQueryHelper 调用。
 */
public interface IBpmUserCalcPlugin {

}
