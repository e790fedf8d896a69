/*
 * Merges the people from every calculation entry of every rule, asking the given plugin about each
 * entry in turn. A LinkedHashMap keyed by type and id keeps the first map seen for each person, in
 * the order people first appeared.
 */
package com.lc.ibps.bpmn.plugin.usercalc;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.identity.IUserPluginQueryHelper;
import com.lc.ibps.bpmn.api.model.node.UserAssignRule;
import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Component;

/**
 * 按人员规则计算人员：每条规则的每项计算设置交给人员计算插件，结果合在一起，
 * 同一类型、同一ID的人员只取一次，保持先后顺序。
 */
@Component
public class DefaultUserPluginQueryHelper implements IUserPluginQueryHelper {

	@Override
	public List<Map<String, String>> queryUser(IBpmUserCalcPlugin plugin, List<UserAssignRule> rules, Map<String, Object> variables) {
		Map<String, Map<String, String>> users = new LinkedHashMap<>();
		if (BeanUtils.isEmpty(rules)) {
			return new ArrayList<>();
		}
		for (UserAssignRule rule : rules) {
			// A rule with no calculation entries adds no one.
			if (BeanUtils.isEmpty(rule.getCalcs())) {
				continue;
			}
			for (Map<String, Object> calc : rule.getCalcs()) {
				for (Map<String, String> user : plugin.queryByCalc(calc, variables)) {
					// putIfAbsent keeps the first map seen. For example, if rule one gives
					// employee u1 and rule two gives employee u1 and u2, the result is [u1 from
					// rule one, u2].
					users.putIfAbsent(user.get("type") + ":" + user.get("id"), user);
				}
			}
		}
		return new ArrayList<>(users.values());
	}
}
