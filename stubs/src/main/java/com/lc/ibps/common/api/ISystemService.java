// Small replacement of outside code: the systems (applications) of the platform.
package com.lc.ibps.common.api;

import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.common.serv.persistence.entity.SystemPo;

public interface ISystemService {

	/**
	 * The system of the alias; the data is null for an unknown alias.
	 */
	APIResult<SystemPo> getByAlias(String alias);

	/**
	 * Gives the system of the alias the business form, when it has none yet.
	 */
	void updateIfAbsent(String alias, String bizForm);
}
