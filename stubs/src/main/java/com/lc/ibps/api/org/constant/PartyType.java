// Small replacement of outside code: the kinds of party (participant) of the org service.
package com.lc.ibps.api.org.constant;

public enum PartyType {
	EMPLOYEE("employee", "员工"),
	ORG("org", "组织"),
	POSITION("position", "岗位"),
	ROLE("role", "角色"),
	GROUP("group", "群组");

	private final String value;
	private final String label;

	PartyType(String value, String label) {
		this.value = value;
		this.label = label;
	}

	/** The party type as stored and passed around ("employee", "org"...). */
	public String getValue() {
		return value;
	}

	/** The Chinese name of the party type. */
	public String getLabel() {
		return label;
	}
}
