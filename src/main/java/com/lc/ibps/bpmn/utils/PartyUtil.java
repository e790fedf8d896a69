/*
 * Looks up users through the org service. findNamesByIds sends one batch translation request with
 * an entry per user id, then keeps only the ids that come back with a non-blank name. findByIds
 * wraps those names as employee-type party entities, and getUser fetches a single user. A failed
 * service result is thrown as an exception carrying its state and cause.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;
import com.lc.ibps.org.vo.PartyEntityTransResultVo;
import com.lc.ibps.org.vo.PartyEntityTransVo;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户信息工具：通过组织服务取用户及其名称。
 */
public class PartyUtil {

	private static final String EMPLOYEE = "employee";

	/**
	 * 按用户ID取用户，组织服务中不存在的用户不在结果中。
	 * @param userIds 用户ID列表
	 * @return 用户ID到用户
	 */
	public static Map<String, PartyEntityPo> findByIds(List<String> userIds) {
		// A HashMap, so unlike the name map it does not keep the input order.
		Map<String, PartyEntityPo> result = new HashMap<>();
		for (Map.Entry<String, String> entry : findNamesByIds(userIds).entrySet()) {
			PartyEntityPo user = new PartyEntityPo();
			user.setId(entry.getKey());
			user.setName(entry.getValue());
			// Every entity gets the employee type, since only employee ids were sent to the
			// service.
			user.setPartyType(EMPLOYEE);
			result.put(entry.getKey(), user);
		}
		return result;
	}

	/**
	 * 按用户ID取用户名称（一次查询），组织服务中不存在的用户不在结果中。
	 * @param userIds 用户ID列表
	 * @return 用户ID到名称，顺序同用户ID列表
	 */
	public static Map<String, String> findNamesByIds(List<String> userIds) {
		Map<String, String> names = new LinkedHashMap<>();
		// Null or empty input returns an empty map without calling the service.
		if (BeanUtils.isEmpty(userIds)) {
			return names;
		}
		// 每个用户一项，以用户ID为键，执行人只有该用户
		PartyEntityTransVo trans = new PartyEntityTransVo();
		for (String userId : userIds) {
			PartyEntityTransVo.TransVo transVo = new PartyEntityTransVo.TransVo(userId);
			Map<String, String> transMap = new LinkedHashMap<>();
			transMap.put(userId, EMPLOYEE);
			transVo.setTransMap(transMap);
			trans.getTrans().add(transVo);
		}
		IPartyEntityService partyEntityService = AppUtil.getBean(IPartyEntityService.class);
		APIResult<PartyEntityTransResultVo> result = partyEntityService.trans(trans);
		// A failed call throws instead of returning a partial map.
		if (result.isFailed()) {
			throw new NotRequiredI18nException(result.getState(), result.getCause());
		}
		// The loop walks the input list, not the response, so the result follows input order and a
		// duplicate id appears once. For ids [a, b] where only a resolves to a name, the result is
		// {a=name}.
		for (String userId : userIds) {
			PartyEntityTransResultVo.TransResultVo vo = result.getData().getTransResultVo(userId);
			if (null != vo && StringUtil.isNotBlank(vo.getQueryName())) {
				names.put(userId, vo.getQueryName());
			}
		}
		return names;
	}

	/**
	 * 取用户，不存在时为 null。
	 * @param userId 用户ID
	 * @return 用户
	 */
	public static PartyUserPo getUser(String userId) {
		IPartyUserService partyUserService = AppUtil.getBean(IPartyUserService.class);
		APIResult<PartyUserPo> result = partyUserService.get(userId);
		if (result.isFailed()) {
			throw new NotRequiredI18nException(result.getState(), result.getCause());
		}
		return result.getData();
	}
}
