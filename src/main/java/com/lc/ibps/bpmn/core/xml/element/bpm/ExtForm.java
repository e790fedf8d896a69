package com.lc.ibps.bpmn.core.xml.element.bpm;

/**
 * 流程的全局表单 globalForm，以及外部子流程节点上为子流程配置的表单
 */
public class ExtForm extends Form {
}
