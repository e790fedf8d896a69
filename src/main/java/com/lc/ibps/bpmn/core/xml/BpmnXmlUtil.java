/*
 * Parses BPMN XML into the JAXB-bound element classes and reaches the platform's extension
 * settings on a parsed element. A single JAXBContext, built once when the class loads, serves
 * every parse, and each call makes its own unmarshaller because unmarshallers are not thread-safe
 * while the context is. The getters accept any BaseElement, such as the process or one of its
 * nodes. Each returns null when the element has no extensionElements block, and otherwise whatever
 * that block holds.
 */
package com.lc.ibps.bpmn.core.xml;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.core.xml.element.BaseElement;
import com.lc.ibps.bpmn.core.xml.element.Definitions;
import com.lc.ibps.bpmn.core.xml.element.ExtensionElements;
import com.lc.ibps.bpmn.core.xml.element.Process;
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

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * 读取 BPMN XML：把 XML 读成 element 包中的元素，并取元素的扩展设置。
 * 扩展设置位于元素的 extensionElements 下，命名空间为 {@link #BPM_NS}。
 */
public class BpmnXmlUtil {

	/** BPMN 2.0 模型的命名空间 */
	public static final String BPMN_NS = "http://www.omg.org/spec/BPMN/20100524/MODEL";

	/** 平台扩展元素的命名空间 */
	public static final String BPM_NS = "urn:bpm:extension";

	/**
	 * Built during class initialization, so a failure here surfaces as an
	 * ExceptionInInitializerError and leaves the class unusable.
	 */
	private static final JAXBContext CONTEXT = createContext();

	private static JAXBContext createContext() {
		try {
			// Binding from the root class also brings in the element classes that Definitions
			// refers to.
			return JAXBContext.newInstance(Definitions.class);
		} catch (JAXBException e) {
			// Wrapped in an unchecked exception because a static initializer cannot throw a
			// checked one.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 读取 BPMN XML，XML 为空时返回 null
	 */
	public static Definitions getDefinitionsByXml(String bpmnXml) throws JAXBException {
		// Null or blank input returns null without parsing, so callers must check the result.
		if (StringUtil.isBlank(bpmnXml)) {
			return null;
		}
		// Malformed XML surfaces as a JAXBException.
		return (Definitions) CONTEXT.createUnmarshaller().unmarshal(new StringReader(bpmnXml));
	}

	/**
	 * 第一个流程，没有时返回 null
	 */
	public static Process getProcess(Definitions definitions) {
		// A null definitions argument fails here; when there are several processes, only the first
		// is used.
		if (definitions.getProcess().isEmpty()) {
			return null;
		}
		return definitions.getProcess().get(0);
	}

	public static Attributes getAttributes(BaseElement element) {
		ExtensionElements ext = element.getExtensionElements();
		return ext == null ? null : ext.getAttributes();
	}

	public static Buttons getButtons(BaseElement element) {
		ExtensionElements ext = element.getExtensionElements();
		return ext == null ? null : ext.getButtons();
	}

	public static Form getForm(BaseElement element) {
		ExtensionElements ext = element.getExtensionElements();
		return ext == null ? null : ext.getForm();
	}

	public static FormInitSetting getFormInitSetting(BaseElement element) {
		ExtensionElements ext = element.getExtensionElements();
		return ext == null ? null : ext.getFormInitSetting();
	}

	public static Plugins getPlugins(BaseElement element) {
		ExtensionElements ext = element.getExtensionElements();
		return ext == null ? null : ext.getPlugins();
	}

	public static SubProcessForm getSubProcessForm(BaseElement element) {
		ExtensionElements ext = element.getExtensionElements();
		return ext == null ? null : ext.getSubProcessForm();
	}

	public static UserScripts getUserScripts(BaseElement element) {
		ExtensionElements ext = element.getExtensionElements();
		// The scripts setting is held under getScripts on the extension block.
		return ext == null ? null : ext.getScripts();
	}

	public static BoDefine getBoDefine(BaseElement element) {
		ExtensionElements ext = element.getExtensionElements();
		// Read from getBo on the extension block.
		return ext == null ? null : ext.getBo();
	}

	public static ExtForm getGlobalForm(BaseElement element) {
		ExtensionElements ext = element.getExtensionElements();
		// Returns the ExtForm type, unlike the Form returned for a node's own form.
		return ext == null ? null : ext.getGlobalForm();
	}

	public static Form getInstForm(BaseElement element) {
		ExtensionElements ext = element.getExtensionElements();
		return ext == null ? null : ext.getInstForm();
	}

	public static FormOpinions getFormOpinions(BaseElement element) {
		ExtensionElements ext = element.getExtensionElements();
		return ext == null ? null : ext.getFormOpinions();
	}

	public static Variables getVariables(BaseElement element) {
		ExtensionElements ext = element.getExtensionElements();
		return ext == null ? null : ext.getVariables();
	}
}
