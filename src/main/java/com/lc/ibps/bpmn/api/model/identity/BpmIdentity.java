package com.lc.ibps.bpmn.api.model.identity;

import java.io.Serializable;

/**
 * 流程参与者：一个用户（type 为 employee），或一个组织参与者（type 为 party，
 * groupType 为其类型，如 org、role、position）。
 */
public interface BpmIdentity extends Serializable {

	/**
	 * Users and groups share this field, so also compare type before treating two identities as
	 * the same.
	 */
	String getId();

	void setId(String id);

	String getName();

	/**
	 * employee 或 party
	 */
	String getType();

	void setType(String type);

	/**
	 * 组织参与者的类型，用户为空
	 */
	String getGroupType();

	void setGroupType(String groupType);
}
