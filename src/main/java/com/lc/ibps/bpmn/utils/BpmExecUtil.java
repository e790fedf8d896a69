/*
 * Answers whether a reject between two nodes crosses a parallel or inclusive gateway, and resets
 * the countersign finished flag after a reject. Both gateway checks load the target node from the
 * process definition and walk its outgoing flows depth first until they reach the current node.
 */
package com.lc.ibps.bpmn.utils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.nat.inst.NatProInstService;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.repository.BpmInstRepository;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 驳回、撤回时关于执行路径的判断和调整。
 */
public class BpmExecUtil {

	/**
	 * 会签执行人完成状态的变量名
	 */
	public static final String IS_FINISHED = "is_finished_";

	/**
	 * 从目标节点到当前节点的流转路径上是否有同步网关或条件同步网关。
	 *
	 * @param instId 流程实例ID
	 * @param targetNodeId 驳回的目标节点
	 * @param currentNodeId 当前节点
	 */
	public static boolean hasAndOrGateway(String instId, String targetNodeId, String currentNodeId) {
		BpmInstRepository bpmInstRepository = AppUtil.getBean(BpmInstRepository.class);
		BpmInstPo inst = bpmInstRepository.get(instId);
		// An unknown instance counts as having no gateway.
		if (BeanUtils.isEmpty(inst)) {
			return false;
		}
		return hasGatewayBetween(inst.getProcDefId(), targetNodeId, currentNodeId);
	}

	/**
	 * 在分支内驳回时，从目标节点到当前节点的流转路径上是否还有同步网关或条件同步网关，
	 * 有则驳回越过了分支的发散，要按原来的方式重启。
	 *
	 * @param bpmExec 当前节点已完成的执行记录，为空时表示没有驳回目标
	 * @param defId 流程定义ID
	 * @param targetNodeId 驳回的目标节点
	 * @param currentNodeId 当前节点
	 */
	public static boolean hasMultiGatewayByBetweenNode(BpmExecPo bpmExec, String defId, String targetNodeId, String currentNodeId) {
		if (BeanUtils.isEmpty(bpmExec)) {
			return false;
		}
		return hasGatewayBetween(defId, targetNodeId, currentNodeId);
	}

	/**
	 * 驳回到会签所在的执行后，把该执行上的会签执行人完成状态（is_finished_）重置为false。
	 *
	 * @param executionId 引擎执行ID
	 */
	public static void multipleInstancesRejectAdjust(String executionId) {
		NatProInstService natProInstService = AppUtil.getBean(NatProInstService.class);
		// The flag is set only on the given execution.
		natProInstService.setVariable(executionId, IS_FINISHED, false);
	}

	private static boolean hasGatewayBetween(String defId, String targetNodeId, String currentNodeId) {
		// Blank node ids or an unknown target node give false rather than an error.
		if (StringUtil.isBlank(targetNodeId) || StringUtil.isBlank(currentNodeId)) {
			return false;
		}
		IBpmDefineReader bpmDefineReader = AppUtil.getBean(IBpmDefineReader.class);
		IBpmNodeDefine target = bpmDefineReader.getNode(defId, targetNodeId);
		if (BeanUtils.isEmpty(target)) {
			return false;
		}
		// The walk starts with no gateway passed, so the target node itself is never counted as a
		// gateway.
		return hasGatewayOnPath(target, currentNodeId, false, new HashSet<>());
	}

	/**
	 * 从节点沿流出方向找当前节点，找到时返回路径上是否经过了同步网关或条件同步网关。
	 */
	private static boolean hasGatewayOnPath(IBpmNodeDefine node, String currentNodeId, boolean passedGateway, Set<String> visited) {
		// 同一节点按是否已经过网关分别只走一次
		if (!visited.add(node.getNodeId() + ":" + passedGateway)) {
			return false;
		}
		List<IBpmNodeDefine> outgoings = node.getOutgoingNodeList();
		if (BeanUtils.isEmpty(outgoings)) {
			return false;
		}
		for (IBpmNodeDefine next : outgoings) {
			if (next.getNodeId().equals(currentNodeId)) {
				// Reaching the current node without a gateway does not end the search; the other
				// outgoing paths are still tried, and the walk never goes past the current node.
				if (passedGateway) {
					return true;
				}
				continue;
			}
			// Only nodes entered after the target count, and the current node is never tested.
			// Example: target A has outgoing [C, B], B is a parallel gateway leading to C, and C
			// leads to the current node. A→C is walked first with the flag false and finds no
			// gateway; A→B→C then visits "C:true" as a new state and returns true.
			boolean gateway = NodeType.PARALLELGATEWAY.equals(next.getType()) || NodeType.INCLUSIVEGATEWAY.equals(next.getType());
			if (hasGatewayOnPath(next, currentNodeId, passedGateway || gateway, visited)) {
				return true;
			}
		}
		return false;
	}
}
