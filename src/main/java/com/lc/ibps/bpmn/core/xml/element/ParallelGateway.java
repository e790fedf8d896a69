package com.lc.ibps.bpmn.core.xml.element;

/**
 * 同步网关 parallelGateway
 */
public class ParallelGateway extends FlowElement {
}
