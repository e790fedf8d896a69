package com.lc.ibps.bpmn.core.xml.element;

/**
 * 多实例设置 multiInstanceLoopCharacteristics：用户任务有此设置即为会签任务
 */
public class MultiInstanceLoopCharacteristics {
}
