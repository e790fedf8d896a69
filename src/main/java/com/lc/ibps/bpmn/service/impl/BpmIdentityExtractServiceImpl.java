/*
 * Expands process participants into individual users. Employee identities are kept as they are.
 * Every other identity is resolved through IPartyUserService to its member users, who become
 * employee identities. Users are deduplicated by id in first-seen order. extractUser flattens
 * identities into id, name and type maps without expanding or deduplicating them.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.core.exception.NotRequiredI18nException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.model.DefaultBpmIdentity;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 流程参与者的抽取：角色按角色取成员，其它组织参与者（组织、岗位等）按参与者取成员。
 */
@Service
public class BpmIdentityExtractServiceImpl implements BpmIdentityExtractService {

	/**
	 * This type value marks a single user. It is also the type given to users built from group
	 * members.
	 */
	private static final String EMPLOYEE = "employee";

	@Resource
	@Lazy
	private IPartyUserService partyUserService;

	@Override
	public List<BpmIdentity> extractBpmIdentity(List<BpmIdentity> identities) {
		Map<String, BpmIdentity> users = new LinkedHashMap<>();
		// Null or empty input returns a new empty list.
		if (BeanUtils.isEmpty(identities)) {
			return new ArrayList<>();
		}
		for (BpmIdentity identity : identities) {
			if (EMPLOYEE.equals(identity.getType())) {
				// putIfAbsent keeps the first identity seen for an id. For example, user u1
				// followed by role R with members u1 and u2 gives [u1 as first given, u2].
				users.putIfAbsent(identity.getId(), identity);
				continue;
			}
			// A "role" group type goes to findByRoleId. Any other group type, null included, goes
			// to findByParty along with that type.
			APIResult<List<DefaultPartyUserPo>> result = "role".equals(identity.getGroupType())
					? partyUserService.findByRoleId(identity.getId())
					: partyUserService.findByParty(identity.getId(), identity.getGroupType());
			// A failed call aborts the whole extraction, and no partial list is returned.
			if (result.isFailed()) {
				throw new NotRequiredI18nException(result.getState(), result.getCause());
			}
			// A group with no members adds nothing and is skipped.
			if (BeanUtils.isEmpty(result.getData())) {
				continue;
			}
			for (DefaultPartyUserPo user : result.getData()) {
				users.putIfAbsent(user.getUserId(), new DefaultBpmIdentity(user.getUserId(), user.getFullname(), EMPLOYEE));
			}
		}
		return new ArrayList<>(users.values());
	}

	@Override
	public List<Map<String, String>> extractUser(List<BpmIdentity> identities) {
		List<Map<String, String>> users = new ArrayList<>();
		if (BeanUtils.isEmpty(identities)) {
			return users;
		}
		for (BpmIdentity identity : identities) {
			Map<String, String> user = new HashMap<>();
			user.put("id", identity.getId());
			user.put("name", identity.getName());
			// A non-employee takes its group type, so a role identity gives type "role". Duplicate
			// ids are kept here.
			user.put("type", EMPLOYEE.equals(identity.getType()) ? EMPLOYEE : identity.getGroupType());
			users.add(user);
		}
		return users;
	}
}
