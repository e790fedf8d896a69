package com.lc.ibps.bpmn.utils;

import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SubProcNodeDefine;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 流程定义模型的工具。
 */
public class BpmDefineUtil {

	/**
	 * 节点后面最近的任务节点（用户任务、会签任务）。
	 * <p>
	 * The search goes on through every other node (gateways, automatic tasks), into an embedded
	 * sub process from its start, and from the end of an embedded sub process on after the sub
	 * process node. It stops at a call activity and at the end of the process. Each node is
	 * visited once.
	 * </p>
	 *
	 * @param nodeDef 节点
	 * @return 任务节点，按连线的顺序
	 */
	public static List<IBpmNodeDefine> getOutgoingTaskNodeList(IBpmNodeDefine nodeDef) {
		List<IBpmNodeDefine> result = new ArrayList<>();
		Set<String> visited = new HashSet<>();
		// The start node is marked visited first, so a loop back to it is not walked again.
		visited.add(nodeDef.getNodeId());
		collectTaskNodes(nodeDef.getOutgoingNodeList(), result, visited);
		return result;
	}

	private static void collectTaskNodes(List<IBpmNodeDefine> nodes, List<IBpmNodeDefine> result, Set<String> visited) {
		for (IBpmNodeDefine node : nodes) {
			// visited is shared across the whole search. A task reached by two branches is listed
			// once, at its first depth-first position.
			if (!visited.add(node.getNodeId())) {
				continue;
			}
			switch (node.getType()) {
			case USERTASK:
			case SIGNTASK:
				result.add(node);
				break;
			case CALLACTIVITY:
				break;
			case SUBPROCESS:
				IBpmNodeDefine start = ((SubProcNodeDefine) node).getBpmChildProcDefine().getStartEvent();
				collectTaskNodes(start.getOutgoingNodeList(), result, visited);
				break;
			// An END inside an embedded sub process continues after the sub process node. A
			// top-level END stops that branch.
			case END:
				if (node.getParentBpmNodeDefine() != null) {
					collectTaskNodes(node.getParentBpmNodeDefine().getOutgoingNodeList(), result, visited);
				}
				break;
			default:
				collectTaskNodes(node.getOutgoingNodeList(), result, visited);
			}
		}
	}
}
