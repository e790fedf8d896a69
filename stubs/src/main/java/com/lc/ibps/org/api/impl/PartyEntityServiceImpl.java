// Small replacement of outside code: the parties of the org service, over the tables org_user, org_party and org_party_user.
package com.lc.ibps.org.api.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyEntityService;
import com.lc.ibps.org.vo.PartyEntityTransResultVo;
import com.lc.ibps.org.vo.PartyEntityTransVo;

@Service
public class PartyEntityServiceImpl implements IPartyEntityService {

	@Resource
	private JdbcTemplate jdbcTemplate;

	/**
	 * An employee executor is named from org_user and stands for itself; any other from
	 * org_party, standing for its members. Executors the tables do not know are left out of the
	 * names. Names and party-type names keep the executors' order.
	 */
	@Override
	public APIResult<PartyEntityTransResultVo> trans(PartyEntityTransVo partyEntityTransVo) {
		PartyEntityTransResultVo result = new PartyEntityTransResultVo();
		for (PartyEntityTransVo.TransVo transVo : partyEntityTransVo.getTrans()) {
			Map<String, String> executors = new LinkedHashMap<>(transVo.getTransMap());
			transVo.getRemoveIds().forEach(executors::remove);
			List<String> names = new ArrayList<>();
			List<String> typeNames = new ArrayList<>();
			Set<String> userIds = new HashSet<>();
			for (Map.Entry<String, String> executor : executors.entrySet()) {
				String id = executor.getKey();
				String type = executor.getValue();
				List<String> found;
				if (PartyType.EMPLOYEE.getValue().equals(type)) {
					found = jdbcTemplate.queryForList("select name from org_user where id = ?", String.class, id);
					userIds.add(id);
				} else {
					found = jdbcTemplate.queryForList("select name from org_party where id = ?", String.class, id);
					userIds.addAll(jdbcTemplate.queryForList("select user_id from org_party_user where party_id = ?", String.class, id));
				}
				if (!found.isEmpty()) {
					names.add(found.get(0));
					typeNames.add(typeName(type));
				}
			}
			result.addTransResultVo(new PartyEntityTransResultVo.TransResultVo(transVo.getId(), String.join(",", names), String.join(",", typeNames), userIds));
		}
		return new APIResult<>(result);
	}

	private static String typeName(String type) {
		for (PartyType partyType : PartyType.values()) {
			if (partyType.getValue().equals(type)) {
				return partyType.getLabel();
			}
		}
		return type;
	}
}
