/*
 * Fills in missing executor names on the given objects, using one batched name lookup. It first
 * collects the ids of unnamed employee entries and returns early when there are none. Then it
 * copies each name that the lookup returned.
 */
package com.lc.ibps.bpmn.builder;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.utils.PartyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 任务变更受理人构造器。
 */
public class BpmTaskChangeAssignBuilder {

	/**
	 * 补全没有名称的用户受理人的名称。
	 * @param list 受理人列表
	 */
	public static void build(List<BpmTaskChangeAssignPo> list) {
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		List<String> userIds = new ArrayList<>();
		for (BpmTaskChangeAssignPo assign : list) {
			if (StringUtil.isBlank(assign.getExecutorName()) && "employee".equals(assign.getType())) {
				userIds.add(assign.getExecutor());
			}
		}
		if (userIds.isEmpty()) {
			return;
		}
		Map<String, String> names = PartyUtil.findNamesByIds(userIds);
		for (BpmTaskChangeAssignPo assign : list) {
			// Entries whose id the lookup did not return keep their blank name.
			if (StringUtil.isBlank(assign.getExecutorName()) && names.containsKey(assign.getExecutor())) {
				assign.setExecutorName(names.get(assign.getExecutor()));
			}
		}
	}
}
