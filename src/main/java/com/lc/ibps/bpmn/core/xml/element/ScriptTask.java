package com.lc.ibps.bpmn.core.xml.element;

/**
 * 脚本任务 scriptTask
 */
public class ScriptTask extends FlowElement {
}
