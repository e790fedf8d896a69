package com.lc.ibps.bpmn.core.xml.element;

/**
 * 发送任务 sendTask
 */
public class SendTask extends FlowElement {
}
