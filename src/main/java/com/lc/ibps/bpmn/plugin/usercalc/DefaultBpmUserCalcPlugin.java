/*
 * Computes the people named by one calculation entry and returns each as an identity map from
 * FwMessageBuildUtil.buildIdentity, typed employee. queryByCalc branches on pluginType: user
 * splits the given ids, while starter reads the process instance held in the variables. Every id
 * found passes through addUser, which drops blank ids and takes the name from the organization
 * lookup.
 */
package com.lc.ibps.bpmn.plugin.usercalc;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.plugin.runtime.IBpmUserCalcPlugin;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.utils.FwMessageBuildUtil;
import com.lc.ibps.bpmn.utils.PartyUtil;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * 人员计算插件，计算方式（pluginType）：
 * <ul>
 * <li>user：指定的用户，ids 为逗号分隔的用户ID；</li>
 * <li>starter：流程实例的发起人，流程实例取自流程变量 instanceId_（已结束的取历史）。</li>
 * </ul>
 * 人员的 type 为 employee，name 取自组织服务。
 */
@Component
public class DefaultBpmUserCalcPlugin implements IBpmUserCalcPlugin {

	private static final String EMPLOYEE = "employee";

	@Resource
	@Lazy
	private BpmInstRepository bpmInstRepository;

	@Override
	public List<Map<String, String>> queryByCalc(Map<String, Object> calc, Map<String, Object> variables) {
		String pluginType = MapUtil.getString(calc, "pluginType");
		List<Map<String, String>> users = new ArrayList<>();
		if ("user".equals(pluginType)) {
			// Each id is trimmed, and addUser drops blanks; for example, ids "u1, ,u2" yields u1
			// then u2.
			for (String userId : StringUtil.split(MapUtil.getString(calc, "ids"), ",")) {
				addUser(users, userId.trim());
			}
		} else if ("starter".equals(pluginType)) {
			Object instId = variables.get("instanceId_");
			// When instanceId_ is empty there is no instance to read, so the result is an empty
			// list.
			if (BeanUtils.isEmpty(instId)) {
				return users;
			}
			BpmInstPo inst = bpmInstRepository.get(instId.toString());
			// The running instance is tried first, then the history lookup for an ended one.
			if (BeanUtils.isEmpty(inst)) {
				inst = bpmInstRepository.getHistoryByInstId(instId.toString());
			}
			if (BeanUtils.isNotEmpty(inst)) {
				addUser(users, inst.getCreateBy());
			}
		} else {
			// Any other pluginType, null included, is rejected here rather than yielding no one.
			throw new IllegalArgumentException("Unknown user calculation " + pluginType);
		}
		return users;
	}

	private void addUser(List<Map<String, String>> users, String userId) {
		if (StringUtil.isBlank(userId)) {
			return;
		}
		PartyUserPo user = PartyUtil.getUser(userId);
		// A user the lookup cannot find is still returned, with a null name.
		users.add(FwMessageBuildUtil.buildIdentity(userId, user == null ? null : user.getFullname(), EMPLOYEE));
	}
}
