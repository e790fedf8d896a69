/**
 * BPMN 2.0 XML 中流程平台读取的元素（JAXB 映射），未映射的元素在读取时被略过。
 */
@XmlSchema(namespace = BpmnXmlUtil.BPMN_NS, elementFormDefault = XmlNsForm.QUALIFIED)
@XmlAccessorType(XmlAccessType.FIELD)
package com.lc.ibps.bpmn.core.xml.element;

import com.lc.ibps.bpmn.core.xml.BpmnXmlUtil;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
