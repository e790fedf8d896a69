package com.lc.ibps.bpmn.api.plugin.define;

import java.io.Serializable;

/**
 * 插件定义：插件上下文从扩展元素解析出的设置
 */
public interface IBpmPluginDefine extends Serializable {
}
