/*
 * Looks up a node's pending approvers through the identity service and, when asked, passes them to
 * the extraction service.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.service.BpmIdentityService;

import java.util.List;

/**
 * 流程参与者工具。
 */
public class BpmIdentityUtil {

	/**
	 * 流程实例中节点的待审批人。
	 * @param forcedExtraction 是否把组织参与者展开为其用户
	 * @param procInstId 流程实例ID
	 * @param procDefId 流程定义ID
	 * @param nodeId 节点ID
	 * @return 参与者列表
	 */
	public static List<BpmIdentity> calcBpmIdentities(boolean forcedExtraction, String procInstId, String procDefId, String nodeId) {
		BpmIdentityService bpmIdentityService = AppUtil.getBean(BpmIdentityService.class);
		// Groups are always included and approval history is never used, so a node without live
		// tasks yields nobody. Without an instance id, the node's user rules are evaluated with
		// empty variables.
		List<BpmIdentity> identities = bpmIdentityService.findByDefIdNodeIdData(null, procDefId, procInstId, nodeId, true, false);
		if (forcedExtraction) {
			return AppUtil.getBean(BpmIdentityExtractService.class).extractBpmIdentity(identities);
		}
		return identities;
	}
}
