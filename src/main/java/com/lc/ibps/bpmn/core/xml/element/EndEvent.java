package com.lc.ibps.bpmn.core.xml.element;

/**
 * 结束事件 endEvent
 */
public class EndEvent extends FlowElement {
}
