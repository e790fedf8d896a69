/*
 * Copies the extension settings of a parsed BPMN flow element into a node definition, so later
 * runtime code reads plain model objects instead of XML elements. handleBaseNode runs one handler
 * per section: plugins, form, scripts, form initialization rules, node attributes and buttons.
 * handleSubForm is called on its own for sub-process forms. Each handler reads its section through
 * BpmnXmlUtil and returns early when the section is missing, leaving that part of the node
 * definition untouched.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringConverter;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.ScriptType;
import com.lc.ibps.bpmn.api.model.define.FieldInitSetting;
import com.lc.ibps.bpmn.api.model.define.FormInitItem;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.form.FormCategory;
import com.lc.ibps.bpmn.api.model.form.IForm;
import com.lc.ibps.bpmn.api.model.node.BaseNodeDefine;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.plugin.context.IBpmPluginContext;
import com.lc.ibps.bpmn.api.plugin.context.IPluginContext;
import com.lc.ibps.bpmn.api.plugin.context.ITaskAopPluginContext;
import com.lc.ibps.bpmn.api.plugin.def.ITaskAopPluginDefine;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;
import com.lc.ibps.bpmn.core.xml.BpmnXmlUtil;
import com.lc.ibps.bpmn.core.xml.element.FlowElement;
import com.lc.ibps.bpmn.core.xml.element.bpm.Attribute;
import com.lc.ibps.bpmn.core.xml.element.bpm.Attributes;
import com.lc.ibps.bpmn.core.xml.element.bpm.Buttons;
import com.lc.ibps.bpmn.core.xml.element.bpm.ExtForm;
import com.lc.ibps.bpmn.core.xml.element.bpm.FieldSetting;
import com.lc.ibps.bpmn.core.xml.element.bpm.Form;
import com.lc.ibps.bpmn.core.xml.element.bpm.FormInitSetting;
import com.lc.ibps.bpmn.core.xml.element.bpm.InitItem;
import com.lc.ibps.bpmn.core.xml.element.bpm.Plugins;
import com.lc.ibps.bpmn.core.xml.element.bpm.SubProcessForm;
import com.lc.ibps.bpmn.core.xml.element.bpm.UserScript;
import com.lc.ibps.bpmn.core.xml.element.bpm.UserScripts;
import com.lc.ibps.bpmn.model.form.DefaultForm;
import com.lc.ibps.bpmn.plugin.core.context.AbstractBpmPluginContext;
import com.lc.ibps.bpmn.plugin.core.context.AbstractTaskAopPluginContext;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

/**
 * 解析FlowElement中的扩展配置，设置到节点定义中。
 *
 */
public class PluginContextUtil {

	protected static Logger LOGGER = LoggerFactory.getLogger(PluginContextUtil.class);
	
	/**
	 * 处理基础节点数据。
	 * @param baseNodeDefine
	 * @param flowElement
	 */
	public static void handleBaseNode(BaseNodeDefine baseNodeDefine, FlowElement flowElement) {
		
		// 插件
		handlePlugin(baseNodeDefine, flowElement); 
		
		// 表单
		handleForm(baseNodeDefine, flowElement);
		
		// 脚本
		handleScript(baseNodeDefine, flowElement);
		
		// 表单初始化规则
		handleFormInit(baseNodeDefine,flowElement);
		
		//节点属性
		handleNodeProperties(baseNodeDefine,flowElement);
		
		//按钮
		handleButton(baseNodeDefine,flowElement);
	}
	
	private static void handleButton(BaseNodeDefine baseNodeDefine, FlowElement flowElement) {
		List<Button> btnList = new ArrayList<Button>();
		// The XML Button type and the model Button type share a simple name, so the XML one is
		// written fully qualified in the loop.
		Buttons buttons= BpmnXmlUtil.getButtons(flowElement);
		if(buttons==null){return;}
		List<com.lc.ibps.bpmn.core.xml.element.bpm.Button> list=buttons.getButton();
		if(BeanUtils.isEmpty(list)) {return ;}
		for(com.lc.ibps.bpmn.core.xml.element.bpm.Button button:list) {
			Button btn = new Button(button.getName(),button.getAlias(),button.getCode(),button.getBeforeScript(),button.getAfterScript(),button.getCustomPrompt(),button.getPromptMessage(),button.getFormValidation());
			btnList.add(btn);
		}
		// Buttons are set only when at least one is configured, so an absent or empty section
		// keeps whatever buttons the node already had.
		baseNodeDefine.setButtons(btnList);
		
	}
	
	private static void handleNodeProperties(BaseNodeDefine baseNodeDefine, FlowElement flowElement) {
		Attributes attributes = BpmnXmlUtil.getAttributes(flowElement);
		if(attributes==null){return;}
		List<Attribute> items = attributes.getAttribute();
		if(BeanUtils.isEmpty(items)) return;
		// Attributes are applied by name onto a NodeAttributes bean through BeanUtils.setProperty:
		// an attribute named abc with value xyz sets property abc to xyz.
		NodeAttributes properties=new NodeAttributes();
		properties.setNodeId(baseNodeDefine.getNodeId());
		Attribute attribute=null;
		for(int i=0,length=items.size();i<length;i++) {
			attribute=items.get(i);
			// Blank values are skipped so that the bean keeps its default for that property.
			if (StringUtil.isNotBlank(attribute.getValue())) {
				BeanUtils.setProperty(properties, attribute.getName(), attribute.getValue());
			}
		}
		baseNodeDefine.addNodeProperties(properties);
	}

	/**
	 * 表单初始化规则 
	 * @param baseNodeDefine
	 * @param flowElement
	 */
	private static void handleFormInit(BaseNodeDefine baseNodeDefine, FlowElement flowElement) {
		NodeType type=baseNodeDefine.getType();
		// Form initialization rules are only read for start, user task and sign task nodes; for
		// every other node type the section is ignored.
		if(type.equals(NodeType.START) || type.equals(NodeType.USERTASK) || type.equals(NodeType.SIGNTASK)){//仅开始，人工，会签是有效果
			FormInitSetting formInitSetting=BpmnXmlUtil.getFormInitSetting(flowElement);
			if(formInitSetting==null){ return;}
			List<InitItem> initItems=formInitSetting.getInitItem();
			if(BeanUtils.isEmpty(initItems)){return;}
			for(InitItem item:initItems) {
				FormInitItem initItem=new FormInitItem();
				initItem.setNodeId(baseNodeDefine.getNodeId());
				initItem.setParentDefKey(item.getParentDefKey());
				InitItem.PrevSetting prev=item.getPrevSetting();
				// The previous setting becomes the show-field settings and the save setting the
				// save-field settings; a missing part leaves that list unset on the item.
				if(prev!=null) {
					List<FieldSetting> fieldInitSettings=prev.getFieldSetting();
					List<FieldInitSetting> showSettings=convertFieldSetting(fieldInitSettings);
					initItem.setShowFieldsSetting(showSettings);
				}
				InitItem.SaveSetting save=item.getSaveSetting();
				if(save!=null) {
					List<FieldSetting> saveInitSettings=save.getFieldSetting();
					List<FieldInitSetting> saveSettings=convertFieldSetting(saveInitSettings);
					initItem.setSaveFieldsSetting(saveSettings);
				}
				baseNodeDefine.addFormInitItem(initItem);
			}
		}	
	}

	private static List<FieldInitSetting> convertFieldSetting(List<FieldSetting> list ) {
		// Each XML field setting is copied into a FieldInitSetting in the same order, and its
		// source type is stored as the enum's string value.
		List<FieldInitSetting> rtnlist = new ArrayList<FieldInitSetting>();
		for(FieldSetting fieldSetting : list) {
			FieldInitSetting initSetting =new FieldInitSetting();
			initSetting.setBoDefCode(fieldSetting.getBoDefCode());
			initSetting.setFieldName(fieldSetting.getFieldName());
			initSetting.setFieldDesc(fieldSetting.getFieldDesc());
			initSetting.setSourceType(fieldSetting.getSourceType().value());
			initSetting.setSetting(fieldSetting.getSetting());
			rtnlist.add(initSetting);
		}
		return rtnlist;
	}

	/**
	 * 处理脚本信息。
	 * @param baseNodeDefine
	 * @param flowElement
	 */
	private static void handleScript(BaseNodeDefine baseNodeDefine,
			FlowElement flowElement) {
		UserScripts scripts = BpmnXmlUtil.getUserScripts(flowElement);
		
		if(scripts == null){
			return;
		}
		
		List<UserScript> list = scripts.getUserScript();
		
		for (UserScript script : list) {
			// Scripts with no type are skipped; the others are keyed by the ScriptType that
			// matches the type's value.
			if(BeanUtils.isEmpty(script.getUserScriptType())) continue;
			ScriptType scriptType=ScriptType.fromKey(script.getUserScriptType().value());
			baseNodeDefine.addScript(scriptType, script.getContent());
		}
	}

	/**
	 * 处理子流程表单。
	 * @param baseNodeDefine
	 * @param flowElement
	 */
	public static void handleSubForm(BaseNodeDefine baseNodeDefine, FlowElement flowElement) {
		SubProcessForm subForm=BpmnXmlUtil.getSubProcessForm(flowElement);
		if(null == subForm){
			return;
		}
		// Each configured sub-process form becomes a DefaultForm with its name, edit URL and form
		// value.
		List<ExtForm> list = subForm.getForm();
		if(BeanUtils.isEmpty(list)) return ;
		
		List<IForm> formList = new ArrayList<IForm>();
		for (Form form : list) {
			IForm frm = new DefaultForm();
			
			frm.setName(form.getName());
			frm.setEditUrl(form.getEditUrl());
			frm.setFormValue(form.getFormValue());
			
			FormCategory formCategory = FormCategory.get(form.getType().value());
			
			// The form category is used only as a check here: the parent flow key is copied only
			// when the type maps to a known category, and the category itself is not stored on the
			// form.
			if (formCategory != null) {
				frm.setParentFlowKey(form.getParentFlowKey());
			}
			
			formList.add(frm);
		}
		
		baseNodeDefine.setSubProcFormList(formList);
	}
	
	/**
	 * 处理表单信息。
	 * @param baseNodeDefine
	 * @param flowElement
	 */
	private static void handleForm(BaseNodeDefine baseNodeDefine, FlowElement flowElement) {
		Form form = BpmnXmlUtil.getForm(flowElement);
		
		if (form == null) {
			return;
		}
		
		IForm frm = new DefaultForm();
		
		frm.setName(form.getName());
		frm.setEditUrl(form.getEditUrl());
		frm.setFormValue(form.getFormValue());
		
		FormCategory formCategory = null;
		if(form.getType()!= null){
			 // Without a type in the XML the form's type is set to null.
			 formCategory = FormCategory.get(form.getType().value());
		}
		frm.setType(formCategory);
		
		frm.setMobileName(form.getMobileName());
		frm.setMobileValue(form.getMobileValue());
		// The XML version string is converted to an integer and used as the mobile form version.
		frm.setMobileVersion(StringConverter.toInteger(form.getVersion()));
		frm.setMobileUrl(form.getMobileUrl());
		frm.setTemplateId(form.getTemplateId());
		frm.setTemplateName(form.getTemplateName());
		
		baseNodeDefine.setForm(frm);
	}
	
	/**
	 * 处理插件配置信息。
	 * @param baseNodeDefine
	 * @param flowElement
	 */
	private static void handlePlugin(BaseNodeDefine baseNodeDefine,FlowElement flowElement) {
		// Plugin contexts are sorted into two lists: task-AOP contexts, which carry before and
		// after scripts, and ordinary BPM plugin contexts.
		List<IBpmPluginContext> list = new ArrayList<IBpmPluginContext>();
		List<ITaskAopPluginContext> taskAopPluginContexts =new ArrayList<ITaskAopPluginContext>();

		Plugins extPlugins = BpmnXmlUtil.getPlugins(flowElement);

		if (extPlugins == null) {
			return;
		}

		List<Object> pluginList = extPlugins.getAny();
		
		for (Object obj : pluginList) {
			// Entries of the plugin section that are not DOM elements are ignored.
			if (obj instanceof Element) {
				Element el = (Element) obj;
				
				// The bean id is the element's local name plus "PluginContext", so an element
				// named abc looks up the bean abcPluginContext.
				String pluginContextBeanId = StringUtil.build(el.getLocalName(), "PluginContext");
				
				IPluginContext pluginContext = AppUtil.getBean(pluginContextBeanId);
				// When no context is found for an element, that plugin is skipped rather than
				// failing the whole node.
				if (pluginContext == null) {
					continue;
				}
				
				if(pluginContext instanceof ITaskAopPluginContext){ //前置和后置执行脚本设置进去
					// The context parses its own element, and the parsed definition is stored back
					// on the same context object before the context is added to the list.
					ITaskAopPluginDefine taskAopPluginDef = (ITaskAopPluginDefine) pluginContext.parse(el);
					((AbstractTaskAopPluginContext)pluginContext).setTaskAopPluginDef(taskAopPluginDef);
					taskAopPluginContexts.add((ITaskAopPluginContext)pluginContext);
				}else {
					IBpmPluginDefine bpmPluginDef = pluginContext.parse(el);
					((AbstractBpmPluginContext) pluginContext).setBpmPluginDefine(bpmPluginDef);
					list.add((AbstractBpmPluginContext) pluginContext);
				}
			}
		}

		// Both lists are set whenever a plugin section exists, even when they are empty, replacing
		// any lists the node had before.
		baseNodeDefine.setBpmPluginContextList(list);
		baseNodeDefine.setTaskAopPluginContextList(taskAopPluginContexts);		
	}

}
