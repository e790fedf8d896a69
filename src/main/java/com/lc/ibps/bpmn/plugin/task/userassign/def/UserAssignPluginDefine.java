/*
 * Holds a node's person rules in the order parse appended them.
 */
package com.lc.ibps.bpmn.plugin.task.userassign.def;

import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.plugin.define.IBpmPluginDefine;

import java.util.ArrayList;
import java.util.List;

/**
 * 节点人员设置插件定义：节点的人员规则
 */
public class UserAssignPluginDefine implements IBpmPluginDefine {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list, and the getter returns it live, which is how
	 * UserAssignPluginContext.parse fills it.
	 */
	private List<UserAssignRule> ruleList = new ArrayList<UserAssignRule>();

	public List<UserAssignRule> getRuleList() {
		return ruleList;
	}
}
