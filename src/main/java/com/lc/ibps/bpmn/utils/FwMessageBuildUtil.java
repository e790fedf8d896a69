/*
 * Resolves which message template a workflow node should use and builds the recipient lists for
 * workflow notifications. Template lookup reads the JSON message settings of a node first and
 * falls back to the process-wide settings when the node yields no code. Recipient lists are lists
 * of maps, each with "id", "name" and "type" keys made by buildIdentity. They are drawn from the
 * process starter's approval record, from the approvals on the first user-task nodes, or from
 * countersign assignments.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.api.base.query.FieldSort;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.db.mybatis.domain.DefaultFieldSort;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmApproveHisRepository;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.org.party.persistence.entity.PartyUserPo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 流程消息构建工具
 *
 */
public class FwMessageBuildUtil {

	/**
	 * 待办类型
	 */
	public static final String FW_MESSAGE_TYPE_PENDING = "pending";
	/**
	 * 抄送类型
	 */
	public static final String FW_MESSAGE_TYPE_NOTICE = "notice";
	/**
	 * 驳回通知类型
	 */
	public static final String FW_MESSAGE_TYPE_REJECT = "reject";
	/**
	 * 抄送修改附件类型
	 */
	public static final String FW_MESSAGE_TYPE_NOTICE_UPD_ATTA = "noticeUpdAtta";

	/**
	 * 接收成员计算转换
	 */
	// 发起人记录
	public static final String FW_MESSAGE_IDENTITY_CALC_START = "start";
	// 首节点上的人员
	public static final String FW_MESSAGE_IDENTITY_CALC_FIRST = "first";

	/**
	 * 获取任务所在节点的消息模版
	 */
	public static String getTemplateCodeByNode(String taskId, String notifyType) {
		// taskId must name a stored task. The node-level check flag is honoured because
		// ignoreLimit is false.
		BpmTaskRepository bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
		BpmTaskPo bpmTask = bpmTaskRepository.get(taskId);

		return getTemplateCode(bpmTask.getProcDefId(), bpmTask.getNodeId(), notifyType, false);
	}

	public static String getTemplateCode(String defId, String nodeId, String notifyType, boolean ignoreLimit) {
		String templateCode = null;

		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
        IBpmProcDefine<IBpmProcExtendDefine> procDef = bpmDefineReader.getBpmProcDefine(defId);

		IBpmNodeDefine curNode = null;
		// Every node is scanned with no early exit, so when node ids repeat the last match wins.
		// nodeId must match some node, or curNode stays null.
		for (IBpmNodeDefine node : procDef.getBpmNodeDefineList()) {
			if(node.getNodeId().equals(nodeId)) {
				curNode = node;
			}
		}

		// 节点设置
		NodeAttributes nodeProperties = curNode.getLocalProperties();
		String nodeMessageSetting = nodeProperties.getMessageSetting();
		if(StringUtil.isNotBlank(nodeMessageSetting)) {
			templateCode = readTemplateCodeByMessageSetting(nodeMessageSetting, notifyType, ignoreLimit);
		}
		// A blank node result falls through to the global setting. Example: a node whose "pending"
		// entry has isCheck "N" returns null here, and the process-level "pending" entry is tried
		// next.
		if(StringUtil.isNotBlank(templateCode)) {
			return templateCode;
		}

		// 全局设置
		IBpmProcExtendDefine bpmProcExtendDefine = procDef.getBpmProcExtendDefine();
		BpmDefineAttributes extendAttributes = bpmProcExtendDefine.getExtendAttributes();
		String globalMessageSetting = extendAttributes.getMessageSetting();
		if(StringUtil.isNotBlank(globalMessageSetting)) {
			templateCode = readTemplateCodeByMessageSetting(globalMessageSetting, notifyType, ignoreLimit);
		}

		return templateCode;
	}

	/**
	 * messageSetting is a JSON object keyed by notify type, and each entry holds "isCheck" and
	 * "templateId". Example: {"pending":{"isCheck":"N","templateId":"t1"}} gives null for
	 * "pending" when ignoreLimit is false and "t1" when it is true.
	 */
	public static String readTemplateCodeByMessageSetting(String messageSetting, String type, boolean ignoreLimit) {
		String templateCode = null;
		Map<String, Object> messageSettingMap = JacksonUtil.toMap(messageSetting);
		if(BeanUtils.isNotEmpty(messageSettingMap)) {
			Map<String, Object> typeMap = JacksonUtil.toMap(messageSettingMap.get(type));
			if(!ignoreLimit && BeanUtils.isNotEmpty(typeMap.get("isCheck")) && typeMap.get("isCheck").equals("N")) {
				return null;
			}
			templateCode = (String)typeMap.get("templateId");
		}
		return templateCode;
	}

	/**
	 * Mutates and returns the same map the caller passed in.
	 */
	public static Map<String, String> buildMessageVariables(Map<String, String> messageVariables, String taskId, String typeKey) {
		messageVariables.put("taskId", taskId);
		messageVariables.put("typeKey", typeKey);
		return messageVariables;
	}

	public static List<Map<String, String>> getNodeBpmIdentities(String instId, String defId, String calcType) {
		List<Map<String, String>> bpmIdentities = null;
		// calcType must be non-null. Values other than "start" and "first" give null.
		if(calcType.equals(FW_MESSAGE_IDENTITY_CALC_START)) {
			bpmIdentities = getStartNodeBpmIdentities(instId);
		}else if(calcType.equals(FW_MESSAGE_IDENTITY_CALC_FIRST)) {
			bpmIdentities = getFirstNodeBpmIdentities(defId, instId);
		}
		return bpmIdentities;
	}

	/*
	 * 获取流程发起人的记录
	 */
	public static List<Map<String, String>> getStartNodeBpmIdentities(String instId) {
		// 获取该流程发起人记录
		BpmApproveRepository bpmApproveRepository = AppUtil.getBean(BpmApproveRepository.class);
		// Only approvals on the node id "startNode" that carry the START status are considered.
		// When several exist, the first record's auditor is taken as the starter.
		List<BpmApprovePo> bpmApproves = bpmApproveRepository.findByInstNodeId(instId, "startNode", NodeStatus.START.getKey());
		if(BeanUtils.isEmpty(bpmApproves)) {
			// No starter record gives null rather than an empty list. getFirstNodeBpmIdentities,
			// by contrast, returns an empty list.
			return null;
		}else {
			String userId = bpmApproves.get(0).getAuditor();
			PartyUserPo partyUser = PartyUtil.getUser(userId);
			List<Map<String, String>> bpmIdentities = new ArrayList<Map<String,String>>();
			bpmIdentities.add(buildIdentity(userId, partyUser.getName(), partyUser.getIdentityType()));
			return bpmIdentities;
		}
	}

	/*
	 * 首节点上的人员
	 */
	public static List<Map<String, String>> getFirstNodeBpmIdentities(String defId, String instId) {
		// An empty list, not null, is returned when the definition has no first user-task nodes or
		// no approvals exist on them.
		List<Map<String, String>> bpmIdentities = new ArrayList<Map<String,String>>();

		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		List<IBpmNodeDefine> nodeDefines = bpmDefineReader.findFistNodeOnlyUserTask(defId);

		if(BeanUtils.isEmpty(nodeDefines)) {
			return bpmIdentities;
		}

		List<String> nodeIds = new ArrayList<>();
		for (IBpmNodeDefine nodeDefine : nodeDefines) {
			nodeIds.add(nodeDefine.getNodeId());
		}

		BpmApproveRepository bpmApproveRepository = AppUtil.getBean(BpmApproveRepository.class);

		// 获取流程执行记录
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.setPage(null);
		queryFilter.addFilterWithRealValue("PROC_INST_ID_", instId, instId, QueryOP.EQUAL);
		queryFilter.addFilterWithRealValue("TASK_KEY_", nodeIds, nodeIds, QueryOP.IN);
		List<FieldSort> fieldSortList = new ArrayList<>();
		fieldSortList.add(new DefaultFieldSort("CREATE_TIME_"));
		queryFilter.setFieldSortList(fieldSortList);
		// Current approval records for this instance on the first nodes, ordered by creation time.
		List<BpmApprovePo> bpmApproves = bpmApproveRepository.query(queryFilter);

		// 获取流程执行历史
		BpmApproveHisRepository bpmApproveHisRepository = AppUtil.getBean(BpmApproveHisRepository.class);
		List<BpmApprovePo> bpmApproveHis = bpmApproveHisRepository.findHisBySupInstIdNodeIds(instId, nodeIds);
		if(BeanUtils.isNotEmpty(bpmApproveHis)) {
			// History records go after the current ones, so a node that has a current record is
			// answered from it.
			bpmApproves.addAll(bpmApproveHis);
		}

		if(BeanUtils.isNotEmpty(bpmApproves)) {
			List<String> nodeRecordIds = new ArrayList<>();
			for (BpmApprovePo bpmApprove : bpmApproves) {
				// Keeps only the first record seen per node, giving one identity per node.
				// Example: records (node1, u1), (node1, u2), (node2, u3) produce identities u1 and
				// u3.
				if(nodeRecordIds.contains(bpmApprove.getTaskKey())) {
					continue;
				}else {
					nodeRecordIds.add(bpmApprove.getTaskKey());
					// Names are left blank and the type is fixed to "employee" here, unlike the
					// starter path, which looks up the user's name and identity type.
					bpmIdentities.add(buildIdentity(bpmApprove.getAuditor(), "", "employee"));
				}
			}
		}

		return bpmIdentities;
	}


	/*
	 * 获取会签加签人的信息（针对会签）
	 */
	public static List<Map<String, String>> getAssigneeBpmIdentities(List<BpmTaskAssignPo> addAssigns) {
		List<Map<String, String>> bpmIdentities = new ArrayList<Map<String,String>>();

		// One identity per assignment, kept in list order, with no removal of duplicates.
		for (BpmTaskAssignPo assign : addAssigns) {
			bpmIdentities.add(buildIdentity(assign.getExecutor(), assign.getExecutorName(), assign.getType()));
		}

		return bpmIdentities;
	}

	/**
	 * Each call returns a new mutable HashMap, so callers can change one identity without
	 * affecting the others.
	 */
	public static Map<String, String> buildIdentity(String id, String name, String type) {
		Map<String, String> identity = new HashMap<String, String>();
		identity.put("id", id);
		identity.put("name", name);
		identity.put("type", type);
		return identity;
	}
}
