// Small replacement of outside code: a party of the org service (a row of org_party: an org, position, role or group).
package com.lc.ibps.org.party.persistence.entity;

import java.io.Serializable;

public class PartyEntityPo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private String partyType;
	private String parentId;

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPartyType(String partyType) {
		this.partyType = partyType;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
}
