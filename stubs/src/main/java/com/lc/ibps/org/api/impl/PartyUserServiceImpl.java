// Small replacement of outside code: the users of the org service, over the tables org_user and org_party_user.
package com.lc.ibps.org.api.impl;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Service;

import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.api.IPartyUserService;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

@Service
public class PartyUserServiceImpl implements IPartyUserService {

	private static final RowMapper<DefaultPartyUserPo> ROW = (rs, i) -> {
		DefaultPartyUserPo user = new DefaultPartyUserPo();
		user.setId(rs.getString("id"));
		user.setName(rs.getString("name"));
		return user;
	};

	@Resource
	private JdbcTemplate jdbcTemplate;

	@Override
	public APIResult<PartyUserPo> get(String userId) {
		List<DefaultPartyUserPo> users = jdbcTemplate.query("select id, name from org_user where id = ?", ROW, userId);
		return new APIResult<>(users.isEmpty() ? null : users.get(0));
	}

	@Override
	public APIResult<List<DefaultPartyUserPo>> findByParty(String partyId, String partyType) {
		return new APIResult<>(jdbcTemplate.query("select u.id, u.name from org_user u"
				+ " join org_party_user pu on pu.user_id = u.id join org_party p on p.id = pu.party_id"
				+ " where p.id = ? and p.party_type = ? order by u.id", ROW, partyId, partyType));
	}

	@Override
	public APIResult<List<DefaultPartyUserPo>> findByRoleId(String roleId) {
		return findByParty(roleId, PartyType.ROLE.getValue());
	}
}
