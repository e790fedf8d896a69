/*
 * Adds no members to BaseNodeDefine; only the class tells automatic tasks apart.
 */
package com.lc.ibps.bpmn.api.model.node;

/**
 * 自动任务节点：脚本、服务、接收和发送任务
 */
public class AutoTaskDefine extends BaseNodeDefine {

	private static final long serialVersionUID = 1L;
}
