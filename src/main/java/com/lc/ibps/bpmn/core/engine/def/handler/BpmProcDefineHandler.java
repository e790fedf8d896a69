package com.lc.ibps.bpmn.core.engine.def.handler;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringConverter;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmVariableDefine;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.node.AutoTaskDefine;
import com.lc.ibps.bpmn.api.model.node.BaseNodeDefine;
import com.lc.ibps.bpmn.api.model.node.CallActivityNodeDefine;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.node.ProcFormOpinion;
import com.lc.ibps.bpmn.api.model.node.SignNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SubProcNodeDefine;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;
import com.lc.ibps.bpmn.api.plugin.context.IPluginContext;
import com.lc.ibps.bpmn.core.model.var.BpmVariableDefine;
import com.lc.ibps.bpmn.core.xml.BpmnXmlUtil;
import com.lc.ibps.bpmn.core.xml.element.CallActivity;
import com.lc.ibps.bpmn.core.xml.element.Definitions;
import com.lc.ibps.bpmn.core.xml.element.EndEvent;
import com.lc.ibps.bpmn.core.xml.element.ExclusiveGateway;
import com.lc.ibps.bpmn.core.xml.element.FlowElement;
import com.lc.ibps.bpmn.core.xml.element.InclusiveGateway;
import com.lc.ibps.bpmn.core.xml.element.ParallelGateway;
import com.lc.ibps.bpmn.core.xml.element.Process;
import com.lc.ibps.bpmn.core.xml.element.ReceiveTask;
import com.lc.ibps.bpmn.core.xml.element.ScriptTask;
import com.lc.ibps.bpmn.core.xml.element.SendTask;
import com.lc.ibps.bpmn.core.xml.element.SequenceFlow;
import com.lc.ibps.bpmn.core.xml.element.ServiceTask;
import com.lc.ibps.bpmn.core.xml.element.StartEvent;
import com.lc.ibps.bpmn.core.xml.element.SubProcess;
import com.lc.ibps.bpmn.core.xml.element.UserTask;
import com.lc.ibps.bpmn.core.xml.element.bpm.Attribute;
import com.lc.ibps.bpmn.core.xml.element.bpm.Attributes;
import com.lc.ibps.bpmn.core.xml.element.bpm.BoDefine;
import com.lc.ibps.bpmn.core.xml.element.bpm.Form;
import com.lc.ibps.bpmn.core.xml.element.bpm.FormOpinions;
import com.lc.ibps.bpmn.core.xml.element.bpm.Plugins;
import com.lc.ibps.bpmn.core.xml.element.bpm.Variables;
import com.lc.ibps.bpmn.model.define.BpmProcDefine;
import com.lc.ibps.bpmn.model.define.BpmProcExtendDefine;
import com.lc.ibps.bpmn.model.form.DefaultForm;
import com.lc.ibps.bpmn.plugin.core.context.AbstractBpmPluginContext;
import com.lc.ibps.bpmn.utils.PluginContextUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * 把读出的 BPMN 元素转成流程定义模型：节点（类型、前后节点、出线条件、属性、按钮、表单、脚本、插件）
 * 和流程级扩展设置（业务对象、表单、表单意见、变量、扩展属性、流程插件）。
 */
public class BpmProcDefineHandler {

	/**
	 * Holds no state; the constructor is private, so use INSTANCE.
	 */
	public static final BpmProcDefineHandler INSTANCE = new BpmProcDefineHandler();

	private BpmProcDefineHandler() {
	}

	/**
	 * 设置流程模型的节点和流程级扩展设置
	 * @param bpmProcDefine 流程模型
	 * @param definitions BPMN 根元素
	 * @param process 流程元素
	 */
	public void handleBpmProcDefine(BpmProcDefine bpmProcDefine, Definitions definitions, Process process) {
		getBpmNodeDefineList(bpmProcDefine, process);
		bpmProcDefine.setBpmProcExtendDefine(getBpmProcExtendDefine(process));
	}

	/**
	 * 设置流程模型的节点
	 */
	public void getBpmNodeDefineList(BpmProcDefine bpmProcDefine, Process process) {
		bpmProcDefine.setBpmNodeDefineList(buildNodes(bpmProcDefine, process.getFlowElements(), null));
	}

	/**
	 * 一层的节点：先建节点，再按连线设置前后节点和出线条件（见 conditionScript）。
	 * 连线一端不是节点（如不支持的元素）时略过。
	 */
	private List<IBpmNodeDefine> buildNodes(BpmProcDefine owner, List<FlowElement> elements, IBpmNodeDefine parentNode) {
		// A LinkedHashMap keeps the XML order of the nodes in the returned list. If two nodes
		// share an ID, the later one replaces the earlier but keeps the first position.
		Map<String, BaseNodeDefine> nodeMap = new LinkedHashMap<String, BaseNodeDefine>();
		for (FlowElement element : elements) {
			// Flows are skipped in this first pass because both ends must already be in nodeMap
			// before they can be linked.
			if (element instanceof SequenceFlow) {
				continue;
			}
			// createNode throws IllegalArgumentException for an unsupported element, so one
			// unknown element fails the whole definition.
			BaseNodeDefine node = createNode(element);
			node.setNodeId(element.getId());
			node.setName(element.getName());
			node.setBpmProcDefine(owner);
			node.setParentBpmNodeDefine(parentNode);
			PluginContextUtil.handleBaseNode(node, element);
			if (element instanceof SubProcess) {
				// The embedded subprocess gets its own model, with the outer definition ID and its
				// element ID as key. Its nodes are built recursively with this node as their
				// parent.
				BpmProcDefine child = new BpmProcDefine();
				child.setProcDefineId(owner.getProcDefineId());
				child.setProcDefineKey(element.getId());
				child.setProcDefineName(element.getName());
				child.setParentBpmProcDefine(owner);
				child.setBpmNodeDefineList(buildNodes(child, ((SubProcess) element).getFlowElements(), node));
				((SubProcNodeDefine) node).setBpmChildProcDefine(child);
			} else if (element instanceof CallActivity) {
				((CallActivityNodeDefine) node).setFlowKey(((CallActivity) element).getCalledElement());
				PluginContextUtil.handleSubForm(node, element);
			}
			nodeMap.put(node.getNodeId(), node);
		}
		for (FlowElement element : elements) {
			if (!(element instanceof SequenceFlow)) {
				continue;
			}
			SequenceFlow flow = (SequenceFlow) element;
			BaseNodeDefine source = nodeMap.get(flow.getSourceRef());
			BaseNodeDefine target = nodeMap.get(flow.getTargetRef());
			// A flow whose end is not a node of this level is skipped, for example a flow that
			// points into another nesting level.
			if (source == null || target == null) {
				continue;
			}
			source.addOutgoingNode(target);
			target.addIncomeNode(source);
			// Only non-blank conditions are recorded, keyed by the target node ID.
			if (flow.getConditionExpression() != null && StringUtil.isNotBlank(flow.getConditionExpression().getContent())) {
				source.addCondition(target.getNodeId(), conditionScript(flow.getConditionExpression().getContent()));
			}
		}
		return new ArrayList<IBpmNodeDefine>(nodeMap.values());
	}

	/**
	 * 连线条件的脚本：引擎的表达式 ${...} 记为其中的表达式（流程模拟按脚本计算条件），
	 * 其它内容原样记下。
	 */
	private String conditionScript(String content) {
		String condition = content.trim();
		// For example, " ${amount > 100} " gives "amount > 100". Content such as "a ${b}" stays as
		// it is after trimming.
		if (condition.startsWith("${") && condition.endsWith("}")) {
			return condition.substring(2, condition.length() - 1).trim();
		}
		return condition;
	}

	/**
	 * 按元素建节点并设置类型；带多实例设置的用户任务为会签节点
	 */
	private BaseNodeDefine createNode(FlowElement element) {
		BaseNodeDefine node;
		if (element instanceof StartEvent) {
			node = new BaseNodeDefine();
			node.setType(NodeType.START);
		} else if (element instanceof EndEvent) {
			node = new BaseNodeDefine();
			node.setType(NodeType.END);
		} else if (element instanceof UserTask) {
			// Only the presence of the multi-instance setting is checked; its content is not read.
			if (((UserTask) element).getMultiInstanceLoopCharacteristics() != null) {
				node = new SignNodeDefine();
				node.setType(NodeType.SIGNTASK);
			} else {
				node = new BaseNodeDefine();
				node.setType(NodeType.USERTASK);
			}
		} else if (element instanceof ExclusiveGateway) {
			node = new BaseNodeDefine();
			node.setType(NodeType.EXCLUSIVEGATEWAY);
		} else if (element instanceof ParallelGateway) {
			node = new BaseNodeDefine();
			node.setType(NodeType.PARALLELGATEWAY);
		} else if (element instanceof InclusiveGateway) {
			node = new BaseNodeDefine();
			node.setType(NodeType.INCLUSIVEGATEWAY);
		} else if (element instanceof SubProcess) {
			node = new SubProcNodeDefine();
			node.setType(NodeType.SUBPROCESS);
		} else if (element instanceof CallActivity) {
			node = new CallActivityNodeDefine();
			node.setType(NodeType.CALLACTIVITY);
		} else if (element instanceof ScriptTask) {
			node = new AutoTaskDefine();
			node.setType(NodeType.SCRIPTTASK);
		} else if (element instanceof ServiceTask) {
			node = new AutoTaskDefine();
			node.setType(NodeType.SERVICETASK);
		} else if (element instanceof ReceiveTask) {
			node = new AutoTaskDefine();
			node.setType(NodeType.RECEIVETASK);
		} else if (element instanceof SendTask) {
			node = new AutoTaskDefine();
			node.setType(NodeType.SENDTASK);
		} else {
			throw new IllegalArgumentException("Unsupported element " + element.getClass().getSimpleName());
		}
		return node;
	}

	/**
	 * 流程级扩展设置；未配置扩展属性时，扩展属性取默认值
	 */
	private BpmProcExtendDefine getBpmProcExtendDefine(Process process) {
		BpmProcExtendDefine ext = new BpmProcExtendDefine();
		// 业务对象
		BoDefine bo = BpmnXmlUtil.getBoDefine(process);
		if (bo != null) {
			ProcBoDefine boDefine = new ProcBoDefine();
			boDefine.setKey(bo.getCode());
			boDefine.setName(bo.getName());
			// A missing version becomes 0.
			boDefine.setVersion(bo.getVersion() == null ? 0 : bo.getVersion());
			// saveTable is true only for save mode "table" in any case. A null save mode gives
			// false.
			boDefine.setSaveTable("table".equalsIgnoreCase(bo.getSaveMode()));
			boDefine.setSaveType(bo.getSaveMode());
			ext.setBoDefine(boDefine);
		}
		// 全局表单、实例表单
		if (BpmnXmlUtil.getGlobalForm(process) != null) {
			ext.setGlobalForm(toForm(BpmnXmlUtil.getGlobalForm(process)));
		}
		if (BpmnXmlUtil.getInstForm(process) != null) {
			ext.setInstForm(toForm(BpmnXmlUtil.getInstForm(process)));
		}
		// 表单意见：节点ID存为 JSON 数组
		FormOpinions formOpinions = BpmnXmlUtil.getFormOpinions(process);
		if (formOpinions != null) {
			List<ProcFormOpinion> opinions = new ArrayList<ProcFormOpinion>();
			for (FormOpinions.FormOpinion opinion : formOpinions.getFormOpinion()) {
				String nodeIds = null;
				if (StringUtil.isNotBlank(opinion.getNodeId())) {
					List<String> ids = new ArrayList<String>();
					// For example, nodeId "n1, n2" gives ["n1","n2"]. A blank nodeId leaves
					// nodeIds null.
					for (String id : StringUtil.split(opinion.getNodeId(), ",")) {
						ids.add(id.trim());
					}
					nodeIds = JacksonUtil.toJsonString(ids);
				}
				opinions.add(new ProcFormOpinion(opinion.getName(), nodeIds, opinion.getBpmOpinionHide()));
			}
			ext.setFormOpinionList(opinions);
		}
		// 变量
		Variables variables = BpmnXmlUtil.getVariables(process);
		if (variables != null) {
			List<IBpmVariableDefine> varList = new ArrayList<IBpmVariableDefine>();
			for (Variables.Variable variable : variables.getVariable()) {
				BpmVariableDefine var = new BpmVariableDefine();
				var.setKey(variable.getKey());
				var.setName(variable.getName());
				var.setDataType(variable.getDataType());
				// A null isRequired counts as not required.
				var.setRequired(Boolean.TRUE.equals(variable.getIsRequired()));
				var.setDefaultVal(variable.getDefaultVal());
				var.setDescription(variable.getDescription());
				var.setNodeId(variable.getNodeId());
				varList.add(var);
			}
			ext.setVarList(varList);
		}
		// 扩展属性：属性名即 BpmDefineAttributes 的属性名，空值不设置
		BpmDefineAttributes attributes = new BpmDefineAttributes();
		Attributes xmlAttributes = BpmnXmlUtil.getAttributes(process);
		if (xmlAttributes != null) {
			for (Attribute attribute : xmlAttributes.getAttribute()) {
				if (StringUtil.isNotBlank(attribute.getValue())) {
					// Values are passed as strings, and any conversion is left to
					// BeanUtils.setProperty.
					BeanUtils.setProperty(attributes, attribute.getName(), attribute.getValue());
				}
			}
		}
		// Always set, so callers get default values even when there is no attributes element.
		ext.setExtendAttributes(attributes);
		// 流程插件
		ext.setBpmPluginContextList(getPluginContexts(BpmnXmlUtil.getPlugins(process)));
		return ext;
	}

	private DefaultForm toForm(Form form) {
		DefaultForm frm = new DefaultForm();
		frm.setName(form.getName());
		frm.setEditUrl(form.getEditUrl());
		frm.setFormValue(form.getFormValue());
		if (form.getType() != null) {
			frm.setType(FormCategory.get(form.getType().value()));
		}
		frm.setParentFlowKey(form.getParentFlowKey());
		frm.setMobileName(form.getMobileName());
		frm.setMobileValue(form.getMobileValue());
		frm.setMobileVersion(StringConverter.toInteger(form.getVersion()));
		frm.setMobileUrl(form.getMobileUrl());
		frm.setTemplateId(form.getTemplateId());
		frm.setTemplateName(form.getTemplateName());
		return frm;
	}

	/**
	 * 流程插件：每个子元素按“元素本地名 + PluginContext”取插件上下文 Bean 并解析，没有这个 Bean 时略过
	 */
	private List<IBpmPluginContext> getPluginContexts(Plugins plugins) {
		List<IBpmPluginContext> list = new ArrayList<IBpmPluginContext>();
		// No plugins element gives an empty list, never null.
		if (plugins == null) {
			return list;
		}
		for (Object obj : plugins.getAny()) {
			if (!(obj instanceof Element)) {
				continue;
			}
			Element el = (Element) obj;
			String beanId = StringUtil.build(el.getLocalName(), "PluginContext");
			IPluginContext pluginContext = AppUtil.getBean(beanId);
			// Only AbstractBpmPluginContext beans are kept, because only they can store the parsed
			// definition.
			if (pluginContext instanceof AbstractBpmPluginContext) {
				AbstractBpmPluginContext context = (AbstractBpmPluginContext) pluginContext;
				context.setBpmPluginDefine(context.parse(el));
				list.add(context);
			}
		}
		return list;
	}
}
