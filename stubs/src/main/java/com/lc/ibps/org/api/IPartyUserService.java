// Small replacement of outside code: the users of the org service.
package com.lc.ibps.org.api;

import java.util.List;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.party.persistence.entity.DefaultPartyUserPo;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

public interface IPartyUserService {

	/**
	 * The user of the id; the data is null for an unknown id.
	 */
	APIResult<PartyUserPo> get(String userId);

	/**
	 * The users who are members of the party of the id and type (an org, position or group).
	 */
	APIResult<List<DefaultPartyUserPo>> findByParty(String partyId, String partyType);

	/**
	 * The users who have the role.
	 */
	APIResult<List<DefaultPartyUserPo>> findByRoleId(String roleId);
}
