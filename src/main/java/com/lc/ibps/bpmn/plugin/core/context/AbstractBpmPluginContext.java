/*
 * Base for plugin contexts that keeps the plugin definition a subclass produces and hands it back
 * through getBpmPluginDefine.
 */
package com.lc.ibps.bpmn.plugin.core.context;

import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;

import java.io.Serializable;

/**
 * 流程插件上下文的基类。
 * 每个节点持有自己的上下文实例，子类的 Bean 应为 prototype。
 */
public abstract class AbstractBpmPluginContext implements IBpmPluginContext, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setBpmPluginDefine is called; the getter does no parsing of its own.
	 */
	private IBpmPluginDefine bpmPluginDefine;

	@Override
	public IBpmPluginDefine getBpmPluginDefine() {
		return bpmPluginDefine;
	}

	public void setBpmPluginDefine(IBpmPluginDefine bpmPluginDefine) {
		this.bpmPluginDefine = bpmPluginDefine;
	}
}
