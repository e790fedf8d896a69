/*
 * Maps the extensionElements child of a BPMN element onto twelve optional fields. Each field binds
 * a same-named element in the platform namespace BpmnXmlUtil.BPM_NS. A field stays null when its
 * element is absent.
 */
package com.lc.ibps.bpmn.core.xml.element;

import com.lc.ibps.bpmn.core.xml.BpmnXmlUtil;
import com.lc.ibps.bpmn.core.xml.element.bpm.Attributes;
import com.lc.ibps.bpmn.core.xml.element.bpm.BoDefine;
import com.lc.ibps.bpmn.core.xml.element.bpm.Buttons;
import com.lc.ibps.bpmn.core.xml.element.bpm.ExtForm;
import com.lc.ibps.bpmn.core.xml.element.bpm.Form;
import com.lc.ibps.bpmn.core.xml.element.bpm.FormInitSetting;
import com.lc.ibps.bpmn.core.xml.element.bpm.FormOpinions;
import com.lc.ibps.bpmn.core.xml.element.bpm.Plugins;
import com.lc.ibps.bpmn.core.xml.element.bpm.SubProcessForm;
import com.lc.ibps.bpmn.core.xml.element.bpm.UserScripts;
import com.lc.ibps.bpmn.core.xml.element.bpm.Variables;

import javax.xml.bind.annotation.XmlElement;

/**
 * extensionElements：平台命名空间下的扩展设置，其他命名空间的元素（如引擎自己的）被略过。
 * 节点上用 attributes、buttons、form、plugins、scripts、formInitSetting、subProcessForm；
 * 流程上用 bo、globalForm、instForm、formOpinions、variables、attributes、plugins。
 */
public class ExtensionElements {

	@XmlElement(namespace = BpmnXmlUtil.BPM_NS)
	private Attributes attributes;

	@XmlElement(namespace = BpmnXmlUtil.BPM_NS)
	private Buttons buttons;

	@XmlElement(namespace = BpmnXmlUtil.BPM_NS)
	private Form form;

	@XmlElement(namespace = BpmnXmlUtil.BPM_NS)
	private Plugins plugins;

	/**
	 * The element name comes from the field name, so this binds scripts, not userScripts.
	 */
	@XmlElement(namespace = BpmnXmlUtil.BPM_NS)
	private UserScripts scripts;

	@XmlElement(namespace = BpmnXmlUtil.BPM_NS)
	private FormInitSetting formInitSetting;

	@XmlElement(namespace = BpmnXmlUtil.BPM_NS)
	private SubProcessForm subProcessForm;

	@XmlElement(namespace = BpmnXmlUtil.BPM_NS)
	private BoDefine bo;

	/**
	 * Typed ExtForm, a subclass of Form that adds nothing, so it reads the same attributes as
	 * instForm.
	 */
	@XmlElement(namespace = BpmnXmlUtil.BPM_NS)
	private ExtForm globalForm;

	/**
	 * Read as a plain Form, with the same attributes as the globalForm field.
	 */
	@XmlElement(namespace = BpmnXmlUtil.BPM_NS)
	private Form instForm;

	@XmlElement(namespace = BpmnXmlUtil.BPM_NS)
	private FormOpinions formOpinions;

	@XmlElement(namespace = BpmnXmlUtil.BPM_NS)
	private Variables variables;

	/**
	 * Each getter returns its field as unmarshalled, null when that element was absent.
	 */
	public Attributes getAttributes() {
		return attributes;
	}

	public Buttons getButtons() {
		return buttons;
	}

	public Form getForm() {
		return form;
	}

	public Plugins getPlugins() {
		return plugins;
	}

	public UserScripts getScripts() {
		return scripts;
	}

	public FormInitSetting getFormInitSetting() {
		return formInitSetting;
	}

	public SubProcessForm getSubProcessForm() {
		return subProcessForm;
	}

	public BoDefine getBo() {
		return bo;
	}

	public ExtForm getGlobalForm() {
		return globalForm;
	}

	public Form getInstForm() {
		return instForm;
	}

	public FormOpinions getFormOpinions() {
		return formOpinions;
	}

	public Variables getVariables() {
		return variables;
	}
}
