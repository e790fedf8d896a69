/*
 * Builds approval records for nodes that complete on their own, and reads and merges the qualfieds
 * JSON, which lists the users allowed to act on a record. buildAutoBpmApproval writes a one-entry
 * qualfieds for the auditor, buildQualifiedExecutor parses qualfieds into value objects, and
 * mergeQualfieds unions the lists of two records by id.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.cmd.ActionCmd;
import com.lc.ibps.bpmn.api.context.BpmnContextUtil;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateExecution;
import com.lc.ibps.bpmn.api.model.vo.QualifiedExecutor;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 审批记录的构建与可执行人（qualfieds）的处理。
 * <p>
 * qualfieds 为可执行人的JSON数组，每项含 id、name、type，代理时另有被代理人 agentId。
 * </p>
 */
public class BpmApprovalUtil {

	/**
	 * 为自动完成的节点（如发起节点）构建一条审批记录，执行人为当前用户，创建和完成时间为现在。
	 * 状态和意见由调用方设置。
	 *
	 * @param execution 引擎执行
	 * @param procInstId 流程实例ID
	 * @param nodeId 节点ID
	 * @param nodeName 节点名称
	 */
	public static BpmApprovePo buildAutoBpmApproval(BpmDelegateExecution execution, String procInstId, String nodeId, String nodeName) {
		// 外部子流程的当前用户在通信变量中，已写入执行；顶层流程的当前用户取上下文中的命令
		String auditor = null;
		// The name is only known when the user comes from the action command; a user taken from
		// the execution variable gets a null name.
		String auditorName = null;
		Object curUser = execution.getVariable("curUser");
		if (BeanUtils.isNotEmpty(curUser)) {
			auditor = curUser.toString();
		} else {
			ActionCmd cmd = BpmnContextUtil.getActionCmd(procInstId);
			if (BeanUtils.isNotEmpty(cmd)) {
				auditor = cmd.getCurUser();
				auditorName = cmd.getCurUserName();
			}
		}
		// Create and complete time share one instant, so the duration is zero.
		Date now = new Date();
		BpmApprovePo po = new BpmApprovePo();
		Object procDefId = execution.getVariable("processDefId_");
		po.setProcDefId(BeanUtils.isEmpty(procDefId) ? null : procDefId.toString());
		po.setProcInstId(procInstId);
		po.setTaskKey(nodeId);
		po.setTaskName(nodeName);
		po.setAuditor(auditor);
		po.setAuditorName(auditorName);
		po.setCreateTime(now);
		po.setCompleteTime(now);
		po.setDurMs(0L);
		// Without an auditor, qualfieds stays unset and the record lists no executor.
		if (StringUtil.isNotBlank(auditor)) {
			Map<String, String> executor = new HashMap<>();
			executor.put("id", auditor);
			executor.put("name", auditorName);
			executor.put("type", "employee");
			po.setQualfieds(JacksonUtil.toJsonString(Collections.singletonList(executor)));
		}
		return po;
	}

	/**
	 * 由 qualfieds 得到可执行人列表；为空时返回空列表。
	 */
	public static List<QualifiedExecutor> buildQualifiedExecutor(String qualfieds) {
		List<QualifiedExecutor> list = new ArrayList<>();
		if (StringUtil.isBlank(qualfieds)) {
			return list;
		}
		List<Map> items = JacksonUtil.getDTOList(qualfieds, Map.class);
		if (BeanUtils.isEmpty(items)) {
			return list;
		}
		for (Map item : items) {
			// Each map value is converted to a string; absent keys, such as agentId on entries
			// without delegation, become null.
			list.add(new QualifiedExecutor(toStr(item.get("id")), toStr(item.get("name")), toStr(item.get("type")), toStr(item.get("agentId"))));
		}
		return list;
	}

	/**
	 * 把 source 的可执行人合并到 target：target 中还没有的（按 id）依次追加。
	 */
	public static void mergeQualfieds(BpmApprovePo target, BpmApprovePo source) {
		// Target entries are kept as they are, including any ids repeated among them.
		List<Map> targetItems = StringUtil.isBlank(target.getQualfieds()) ? null : JacksonUtil.getDTOList(target.getQualfieds(), Map.class);
		List<Map> merged = BeanUtils.isEmpty(targetItems) ? new ArrayList<>() : new ArrayList<>(targetItems);
		Set<Object> ids = new HashSet<>();
		for (Map item : merged) {
			ids.add(item.get("id"));
		}
		if (StringUtil.isNotBlank(source.getQualfieds())) {
			List<Map> sourceItems = JacksonUtil.getDTOList(source.getQualfieds(), Map.class);
			if (BeanUtils.isNotEmpty(sourceItems)) {
				for (Map item : sourceItems) {
					// Set.add returns false for an id already seen, so each source entry is
					// appended at most once: target [a,b] and source [b,c] give [a,b,c]. Ids
					// compare by their parsed JSON value, so the string "1" and the number 1
					// differ.
					if (ids.add(item.get("id"))) {
						merged.add(item);
					}
				}
			}
		}
		// The target is rewritten even when the source adds nothing.
		target.setQualfieds(JacksonUtil.toJsonString(merged));
	}

	private static String toStr(Object value) {
		return value == null ? null : value.toString();
	}
}
