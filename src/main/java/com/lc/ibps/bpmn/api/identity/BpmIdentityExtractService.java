package com.lc.ibps.bpmn.api.identity;

import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;

import java.util.List;
import java.util.Map;

/**
 * 流程参与者的抽取：把组织参与者展开为用户。
 */
public interface BpmIdentityExtractService {

	/**
	 * 参与者中的用户：用户本身，以及组织参与者（组织、岗位、角色等）的成员，按ID去重。
	 * @param identities 参与者列表
	 * @return 用户参与者列表
	 */
	List<BpmIdentity> extractBpmIdentity(List<BpmIdentity> identities);

	/**
	 * 参与者的 id、name 与 type（用户为 employee，组织参与者为其类型，如 org、role）。
	 * @param identities 参与者列表
	 * @return 每个参与者一项
	 */
	List<Map<String, String>> extractUser(List<BpmIdentity> identities);
}
