/*
 * Process-level extension settings held by a process definition model: the business object
 * setting, the global and instance forms, form opinions, variables, extension attributes and
 * plugin contexts. The lists and the attributes object start empty, while boDefine, globalForm and
 * instForm start null, so readers must check those three. Lookups scan the stored lists on each
 * call.
 */
package com.lc.ibps.bpmn.model.define;

import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.node.IExtForm;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.node.ProcFormOpinion;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 流程级扩展设置：业务对象、表单、表单意见、变量、扩展属性和流程插件
 */
public class BpmProcExtendDefine implements IBpmProcExtendDefine, Serializable {

	private static final long serialVersionUID = 1L;

	private ProcBoDefine boDefine;
	private IExtForm globalForm;
	private IForm instForm;
	/**
	 * The lists start empty, but the setters store what they are given, including null.
	 */
	private List<ProcFormOpinion> formOpinionList = new ArrayList<ProcFormOpinion>();
	private List<IBpmVariableDefine> varList = new ArrayList<IBpmVariableDefine>();
	private BpmDefineAttributes extendAttributes = new BpmDefineAttributes();
	private List<IBpmPluginContext> bpmPluginContextList = new ArrayList<IBpmPluginContext>();

	@Override
	public ProcBoDefine getBoDefine() {
		return boDefine;
	}

	public void setBoDefine(ProcBoDefine boDefine) {
		this.boDefine = boDefine;
	}

	/** 全局表单，未配置时为 null */
	public IExtForm getGlobalForm() {
		return globalForm;
	}

	public void setGlobalForm(IExtForm globalForm) {
		this.globalForm = globalForm;
	}

	/** 实例表单，未配置时为 null */
	public IForm getInstForm() {
		return instForm;
	}

	public void setInstForm(IForm instForm) {
		this.instForm = instForm;
	}

	public List<ProcFormOpinion> getFormOpinionList() {
		return formOpinionList;
	}

	public void setFormOpinionList(List<ProcFormOpinion> formOpinionList) {
		this.formOpinionList = formOpinionList;
	}

	/** 全部变量，含节点级变量（带节点ID） */
	public List<IBpmVariableDefine> getVarList() {
		return varList;
	}

	/** 给定节点的变量 */
	public List<IBpmVariableDefine> getVarList(String nodeId) {
		// Filters the full variable list by node id. Variables without a node id never match, and
		// nodeId must not be null because equals is called on it.
		List<IBpmVariableDefine> list = new ArrayList<IBpmVariableDefine>();
		for (IBpmVariableDefine var : varList) {
			if (nodeId.equals(var.getNodeId())) {
				list.add(var);
			}
		}
		// A new list is returned, which is empty when nothing matches.
		return list;
	}

	public void setVarList(List<IBpmVariableDefine> varList) {
		this.varList = varList;
	}

	@Override
	public BpmDefineAttributes getExtendAttributes() {
		return extendAttributes;
	}

	public void setExtendAttributes(BpmDefineAttributes extendAttributes) {
		this.extendAttributes = extendAttributes;
	}

	public void setBpmPluginContextList(List<IBpmPluginContext> bpmPluginContextList) {
		this.bpmPluginContextList = bpmPluginContextList;
	}

	/**
	 * 流程上给定类型的插件上下文，没有时为 null
	 */
	public IBpmPluginContext getBpmPluginContext(Class<?> clazz) {
		// Returns the first context that is an instance of clazz, so subclasses and implementing
		// classes also match; when several match, list order decides.
		for (IBpmPluginContext context : bpmPluginContextList) {
			if (clazz.isInstance(context)) {
				return context;
			}
		}
		// Returns null when nothing matches or the list is empty.
		return null;
	}
}
