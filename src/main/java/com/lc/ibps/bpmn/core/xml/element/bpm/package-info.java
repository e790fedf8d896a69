/**
 * 平台的扩展元素（JAXB 映射），位于 BPMN 元素的 extensionElements 下，命名空间见 BpmnXmlUtil.BPM_NS。
 */
@XmlSchema(namespace = BpmnXmlUtil.BPM_NS, elementFormDefault = XmlNsForm.QUALIFIED)
@XmlAccessorType(XmlAccessType.FIELD)
package com.lc.ibps.bpmn.core.xml.element.bpm;

import com.lc.ibps.bpmn.core.xml.BpmnXmlUtil;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
