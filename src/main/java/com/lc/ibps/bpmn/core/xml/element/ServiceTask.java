package com.lc.ibps.bpmn.core.xml.element;

/**
 * 服务任务 serviceTask
 */
public class ServiceTask extends FlowElement {
}
