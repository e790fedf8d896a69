package com.lc.ibps.bpmn.core.xml.element;

/**
 * 条件同步网关 inclusiveGateway
 */
public class InclusiveGateway extends FlowElement {
}
