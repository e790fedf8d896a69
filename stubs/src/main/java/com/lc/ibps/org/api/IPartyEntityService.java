// Small replacement of outside code: the parties of the org service.
package com.lc.ibps.org.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.org.vo.PartyEntityTransResultVo;
import com.lc.ibps.org.vo.PartyEntityTransVo;

public interface IPartyEntityService {

	/**
	 * Names the executors of each entry of the request (those of its removed ids left out) and
	 * tells the users they stand for.
	 */
	APIResult<PartyEntityTransResultVo> trans(PartyEntityTransVo partyEntityTransVo);
}
