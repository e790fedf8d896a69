package com.lc.ibps.bpmn.api.plugin.def;

import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;

/**
 * 任务前置、后置插件的定义
 */
public interface ITaskAopPluginDefine extends IBpmPluginDefine {
}
