/*
 * Adds no members; only the class tells a sign node apart from BaseNodeDefine.
 */
package com.lc.ibps.bpmn.api.model.node;

/**
 * 会签节点：带多实例设置的用户任务
 */
public class SignNodeDefine extends BaseNodeDefine {

	private static final long serialVersionUID = 1L;
}
