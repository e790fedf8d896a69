/*
 * Base for task before and after plugin contexts that only stores the task AOP plugin definition
 * and returns it on request.
 */
package com.lc.ibps.bpmn.plugin.core.context;

import com.lc.ibps.bpmn.api.plugin.context.ITaskAopPluginContext;
import com.lc.ibps.bpmn.api.plugin.def.ITaskAopPluginDefine;

import java.io.Serializable;

/**
 * 任务前置、后置插件上下文的基类。
 * 每个节点持有自己的上下文实例，子类的 Bean 应为 prototype。
 */
public abstract class AbstractTaskAopPluginContext implements ITaskAopPluginContext, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until setTaskAopPluginDef is called; nothing in this class builds it.
	 */
	private ITaskAopPluginDefine taskAopPluginDef;

	@Override
	public ITaskAopPluginDefine getTaskAopPluginDef() {
		return taskAopPluginDef;
	}

	public void setTaskAopPluginDef(ITaskAopPluginDefine taskAopPluginDef) {
		this.taskAopPluginDef = taskAopPluginDef;
	}
}
