package com.lc.ibps.bpmn.core.xml.element;

/**
 * 分支网关 exclusiveGateway
 */
public class ExclusiveGateway extends FlowElement {
}
