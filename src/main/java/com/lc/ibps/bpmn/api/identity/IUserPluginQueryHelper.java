package com.lc.ibps.bpmn.api.identity;

import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;

import java.util.List;
import java.util.Map;

/**
 * 按人员规则和人员计算插件查询人员。
 */
public interface IUserPluginQueryHelper {

	/**
	 * 按规则计算人员。
	 *
	 * @param plugin 人员计算插件
	 * @param rules 人员规则
	 * @param variables 流程变量
	 * @return 人员列表，每项含 id、name、type
	 */
	List<Map<String, String>> queryUser(IBpmUserCalcPlugin plugin, List<UserAssignRule> rules, Map<String, Object> variables);
}
