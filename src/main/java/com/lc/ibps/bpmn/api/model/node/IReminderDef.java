/*
 * Exposes only an ID for a reminder definition.
 */
package com.lc.ibps.bpmn.api.model.node;

/**
 * 催办定义
 */
public interface IReminderDef {

	String getId();
}
