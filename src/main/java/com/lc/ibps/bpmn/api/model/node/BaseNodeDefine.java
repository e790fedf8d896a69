/*
 * Holds one node of the process model: its ID, name and type, links to neighbouring nodes,
 * outgoing conditions, properties, buttons, forms, scripts, form-init rules and plugin contexts.
 * Every collection starts empty rather than null, so the getters can be iterated without checks,
 * though a setter may swap in any list the caller passes. Getters hand out the live collections,
 * so changes made by callers change the node. The add methods append to lists, while addCondition
 * and addScript put into insertion-ordered maps, where a repeated key replaces the value but keeps
 * its first position.
 */
package com.lc.ibps.bpmn.api.model.node;

import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.ScriptType;
import com.lc.ibps.bpmn.api.model.define.FormInitItem;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;
import com.lc.ibps.bpmn.api.plugin.context.ITaskAopPluginContext;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 节点定义：开始、结束、任务和网关节点，以及其他节点类型的基类
 */
public class BaseNodeDefine implements IBpmNodeDefine, Serializable {

	private static final long serialVersionUID = 1L;

	private String nodeId;
	private String name;
	private NodeType type;
	/**
	 * Filled by addIncomeNode and addOutgoingNode, which do not filter duplicates, so adding the
	 * same node twice lists it twice.
	 */
	private List<IBpmNodeDefine> incomeNodeList = new ArrayList<IBpmNodeDefine>();
	private List<IBpmNodeDefine> outgoingNodeList = new ArrayList<IBpmNodeDefine>();
	/**
	 * LinkedHashMap keeps conditions in the order targets were first added; putting an existing
	 * target ID again replaces its condition without moving it.
	 */
	private Map<String, String> conditionMap = new LinkedHashMap<String, String>();
	private IBpmProcDefine<? extends IBpmProcExtendDefine> bpmProcDefine;
	private IBpmNodeDefine parentBpmNodeDefine;
	/**
	 * Null until addNodeProperties is called; getLocalProperties returns it as is.
	 */
	private NodeAttributes localProperties;
	private List<Button> buttons = new ArrayList<Button>();
	private IForm form;
	private List<IForm> subProcFormList = new ArrayList<IForm>();
	private Map<ScriptType, String> scriptMap = new LinkedHashMap<ScriptType, String>();
	private List<FormInitItem> formInitItemList = new ArrayList<FormInitItem>();
	private List<IBpmPluginContext> bpmPluginContextList = new ArrayList<IBpmPluginContext>();
	private List<ITaskAopPluginContext> taskAopPluginContextList = new ArrayList<ITaskAopPluginContext>();

	@Override
	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public NodeType getType() {
		return type;
	}

	public void setType(NodeType type) {
		this.type = type;
	}

	@Override
	public List<IBpmNodeDefine> getIncomeNodeList() {
		return incomeNodeList;
	}

	public void addIncomeNode(IBpmNodeDefine node) {
		this.incomeNodeList.add(node);
	}

	@Override
	public List<IBpmNodeDefine> getOutgoingNodeList() {
		return outgoingNodeList;
	}

	public void addOutgoingNode(IBpmNodeDefine node) {
		this.outgoingNodeList.add(node);
	}

	@Override
	public Map<String, String> getConditionMap() {
		return conditionMap;
	}

	/**
	 * 记录到目标节点的连线条件
	 */
	public void addCondition(String targetNodeId, String condition) {
		// Example: addCondition("task2","a>1") followed by addCondition("task2","a>2") leaves one
		// entry, task2 -> a>2, still in its first position.
		this.conditionMap.put(targetNodeId, condition);
	}

	@Override
	public IBpmProcDefine<? extends IBpmProcExtendDefine> getBpmProcDefine() {
		return bpmProcDefine;
	}

	public void setBpmProcDefine(IBpmProcDefine<? extends IBpmProcExtendDefine> bpmProcDefine) {
		this.bpmProcDefine = bpmProcDefine;
	}

	@Override
	public IBpmNodeDefine getParentBpmNodeDefine() {
		return parentBpmNodeDefine;
	}

	public void setParentBpmNodeDefine(IBpmNodeDefine parentBpmNodeDefine) {
		this.parentBpmNodeDefine = parentBpmNodeDefine;
	}

	@Override
	public NodeAttributes getLocalProperties() {
		return localProperties;
	}

	/**
	 * 设置节点属性，已有的被替换
	 */
	public void addNodeProperties(NodeAttributes properties) {
		this.localProperties = properties;
	}

	@Override
	public List<Button> getButtonList() {
		return buttons;
	}

	/**
	 * Replaces the whole list with the one given; that list is kept itself, not copied.
	 */
	public void setButtons(List<Button> buttons) {
		this.buttons = buttons;
	}

	/** 节点表单，未配置时为 null */
	public IForm getForm() {
		return form;
	}

	public void setForm(IForm form) {
		this.form = form;
	}

	/** 外部子流程节点上为子流程配置的表单 */
	public List<IForm> getSubProcFormList() {
		return subProcFormList;
	}

	public void setSubProcFormList(List<IForm> subProcFormList) {
		this.subProcFormList = subProcFormList;
	}

	/** 节点脚本：脚本类型 -> 脚本内容 */
	public Map<ScriptType, String> getScriptMap() {
		return scriptMap;
	}

	/**
	 * 设置某类脚本，同类的已有脚本被替换
	 */
	public void addScript(ScriptType scriptType, String script) {
		this.scriptMap.put(scriptType, script);
	}

	/** 表单初始化规则 */
	public List<FormInitItem> getFormInitItemList() {
		return formInitItemList;
	}

	public void addFormInitItem(FormInitItem formInitItem) {
		this.formInitItemList.add(formInitItem);
	}

	/**
	 * No getter exposes this list; it is read only through getPluginContext.
	 */
	public void setBpmPluginContextList(List<IBpmPluginContext> bpmPluginContextList) {
		this.bpmPluginContextList = bpmPluginContextList;
	}

	public List<ITaskAopPluginContext> getTaskAopPluginContextList() {
		return taskAopPluginContextList;
	}

	public void setTaskAopPluginContextList(List<ITaskAopPluginContext> taskAopPluginContextList) {
		this.taskAopPluginContextList = taskAopPluginContextList;
	}

	@Override
	public IBpmPluginContext getPluginContext(Class<?> clazz) {
		// Returns the first context that is an instance of clazz, so list order decides which one
		// wins when several match, and a subclass or implementing class also matches. Example:
		// with contexts [A, B] both assignable to X, getPluginContext(X.class) returns A. An empty
		// list gives null.
		for (IBpmPluginContext context : bpmPluginContextList) {
			if (clazz.isInstance(context)) {
				return context;
			}
		}
		return null;
	}
}
