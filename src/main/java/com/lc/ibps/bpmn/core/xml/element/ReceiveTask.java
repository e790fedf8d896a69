package com.lc.ibps.bpmn.core.xml.element;

/**
 * 接收任务 receiveTask
 */
public class ReceiveTask extends FlowElement {
}
