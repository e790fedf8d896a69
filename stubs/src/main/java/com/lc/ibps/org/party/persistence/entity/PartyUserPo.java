// Small replacement of outside code: a user of the org service (a row of org_user).
package com.lc.ibps.org.party.persistence.entity;

import java.io.Serializable;

import com.lc.ibps.api.base.model.User;
import com.lc.ibps.api.org.constant.PartyType;

public class PartyUserPo implements User, Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getUserId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public String getFullname() {
		return name;
	}

	/**
	 * The party type of a user as an identity of a task: "employee".
	 */
	public String getIdentityType() {
		return PartyType.EMPLOYEE.getValue();
	}
}
