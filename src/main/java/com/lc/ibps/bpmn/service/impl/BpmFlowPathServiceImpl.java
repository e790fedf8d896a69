/*
 * Builds a step-by-step path of a process for display: entries for approvals already recorded,
 * followed by a predicted walk of the nodes still ahead, each with the users it would be assigned
 * to. build resolves the instance and definition, turns stored approval records into entries
 * through buildDataByApprove, then hands the pending node to getRunningAssigner. That walk follows
 * outgoing flows, evaluates exclusive-gateway conditions in Groovy against variables from
 * buildVars, and descends into subprocesses and call activities. Entries are appended to one
 * shared result list in visit order. next and getNext separately list the task nodes after a given
 * node, leaving out nodes the definition says to skip.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.base.bo.model.DataObjectModel;
import com.lc.ibps.base.core.engine.script.GroovyScriptEngine;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.identity.BpmIdentityExtractService;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.CallActivityNodeDefine;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.ProcBoDefine;
import com.lc.ibps.bpmn.api.model.node.SubProcNodeDefine;
import com.lc.ibps.bpmn.api.service.BpmBoService;
import com.lc.ibps.bpmn.api.service.BpmIdentityService;
import com.lc.ibps.bpmn.cmd.IbpsTaskFinishCmd;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmNodeSyncPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmApproveHisRepository;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmNodeSyncRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;
import com.lc.ibps.bpmn.utils.BpmDefineUtil;
import com.lc.ibps.bpmn.utils.PartyUtil;
import com.lc.ibps.bpmn.vo.Assigner;
import com.lc.ibps.bpmn.vo.FlowPathSimulationResultVo;
import com.lc.ibps.bpmn.vo.FlowPathSimulationVo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class BpmFlowPathServiceImpl {

	/**
	 * Every dependency is injected as a lazy proxy, so the actual bean is resolved on first use
	 * rather than when this service is created.
	 */
	@Resource
	@Lazy
	private BpmInstRepository bpmInstRepository;

	@Resource
	@Lazy
	private BpmInstHisRepository bpmInstHisRepository;

	@Resource
	@Lazy
	private BpmApproveRepository bpmApproveRepository;

	@Resource
	@Lazy
	private BpmApproveHisRepository bpmApproveHisRepository;

	@Resource
	@Lazy
	private BpmDefineRepository bpmDefineRepository;

	@Resource
	@Lazy
	private IBpmDefineReader bpmDefineReader;

	@Resource
	@Lazy
	private BpmIdentityService bpmIdentityService;

	@Resource
	@Lazy
	private BpmIdentityExtractService bpmIdentityExtractService;

	@Resource
	@Lazy
	private GroovyScriptEngine groovyEngine;

	@Resource
	@Lazy
	private BpmBoService bpmBoService;

	@Resource
	@Lazy
	private BpmTaskRepository bpmTaskRepository;

	@Resource
	@Lazy
	private BpmTaskSignRepository bpmTaskSignRepository;

	@Resource
	@Lazy
	private BpmNodeSyncRepository bpmNodeSyncRepository;

	/**
	 * Picks its starting point by precedence: a business key wins over an instance id, which wins
	 * over a definition key; when neither an instance nor a definition key is given, no path is
	 * walked and the list is empty. For an instance it lists the recorded approvals, and while the
	 * instance still runs it predicts onward from the first pending task; for a definition key
	 * alone it predicts from the start event.
	 */
	public List<FlowPathSimulationResultVo> build(FlowPathSimulationVo flowPathSimulationVo) {
		List<FlowPathSimulationResultVo> data = new ArrayList<FlowPathSimulationResultVo>();

		try {
			IBpmProcInst instPo;
			String bizKey = flowPathSimulationVo.getBizId();
			String defKey = flowPathSimulationVo.getDefKey();
			String instId = flowPathSimulationVo.getInstId();
			String dataJson = flowPathSimulationVo.getData();
			String varJson = flowPathSimulationVo.getVars();
			String defId = flowPathSimulationVo.getDefId();
			// These stay empty unless an instance is found; they group the related instances whose
			// history is merged in below.
			String systemAlias = "";
			String wbdh = "";

			if (StringUtil.isNotBlank(bizKey)) {
				instPo = bpmInstRepository.getInfoByBizKey(bizKey);
				// An ended instance is found in history, as by its id below.
				if (BeanUtils.isEmpty(instPo)) {
					instPo = bpmInstRepository.getHistoryByBizKey(bizKey);
				}
				// The instance id is replaced by the one found for the business key, so a passed
				// instance id is ignored on this branch.
				instId = instPo.getId();
				defId = instPo.getProcDefId();
				systemAlias = instPo.getSysAlias();
				wbdh = instPo.getWbdh();
			} else if (StringUtil.isNotBlank(instId)) {
				IBpmProcInst procInst = bpmInstRepository.get(instId);
				if (BeanUtils.isEmpty(procInst)) {
					procInst = bpmInstHisRepository.get(instId);
				}
				defId = procInst.getProcDefId();
				systemAlias = procInst.getSysAlias();
				wbdh = procInst.getWbdh();
			} else if (StringUtil.isNotBlank(defKey)) {
				BpmDefinePo defPo = bpmDefineRepository.getByDefKey(defKey);
				defId = defPo.getDefId();
			}
			// data为空，获取流程绑定的业务数据
			if (JacksonUtil.isEmpty(dataJson)) {
				// Uses the instance's stored data when an instance is known, otherwise data built
				// from the definition alone.
				DataObjectModel dataObject = getDataObject(instId, defId);
				dataJson = dataObject.getData();
			}

			BpmDefinePo po = bpmDefineRepository.getByDefId(defId);
			// When the definition names a parent, the parent's definition is the one walked, and
			// defId carries the parent id from here on.
			if (StringUtil.isNotBlank(po.getParentDefId())) {
				defId = po.getParentDefId();
			}
			IBpmProcDefine<IBpmProcExtendDefine> define = bpmDefineReader.getBpmProcDefine(defId);
			List<IBpmNodeDefine> nodes = define.getBpmNodeDefineList();
			// Lookup by id for the top level only; nested nodes are not in it, which the
			// record-based buildVo handles by searching subprocess children.
			Map<String, IBpmNodeDefine> mainNodesMap = new HashMap<String, IBpmNodeDefine>();
			for (IBpmNodeDefine node : nodes) {
				mainNodesMap.put(node.getNodeId(), node);
			}
			IBpmNodeDefine curNode = define.getStartEvent();
			// Seeds prevUser for gateway conditions until a task node supplies its first assignee.
			String preUserId = ContextUtil.getCurrentUserId();// 获取当前登录人的id
			// 是否触发到具体节点
			if (StringUtil.isNotBlank(instId)) {
				// No running approval records means the instance has ended, so its records come
				// from history and no prediction follows.
				List<BpmApprovePo> approveList = bpmApproveRepository.getByInstId(instId);
				boolean isEnd = false;
				if (BeanUtils.isEmpty(approveList)) {
					approveList = bpmApproveHisRepository.queryHistorys(instId);
					isEnd = true;
				}
				List<BpmApprovePo> approveList2 = new ArrayList<BpmApprovePo>();

				// 执行多实例流程则查询所有的历史流程实例的审批记录
				List<BpmInstHisPo> instHisList = bpmInstHisRepository.findBySysWbdh(systemAlias, wbdh);
				for (BpmInstHisPo bpmInstHisPo : instHisList) {
					// An ended instance is among them, and its own records are already listed.
					if (bpmInstHisPo.getId().equals(instId)) {
						continue;
					}
					approveList2.addAll(bpmApproveHisRepository.queryHistorys(bpmInstHisPo.getId()));
				}
				// Records of the related instances go first, followed by this instance's own.
				if (BeanUtils.isNotEmpty(approveList2)) {
					approveList2.addAll(approveList);
					approveList = approveList2;
				}
				List<String> userIds = new ArrayList<String>();
				for (BpmApprovePo bpmApprovePo : approveList) {
					if (StringUtil.isNotBlank(bpmApprovePo.getAuditor())) {
						userIds.add(bpmApprovePo.getAuditor());
					}
				}
				// 查找人员姓名
				Map<String, String> userNames = PartyUtil.findNamesByIds(userIds);

				// Adds one entry per finished record in list order; pending and start records are
				// left out.
				buildDataByApprove(data, userNames, approveList, mainNodesMap);

				if (!isEnd) {
					// Stays empty when no record is pending; the walk then starts from the start
					// event with no running task to compare against.
					String taskId = "";
					for (BpmApprovePo bpmApprovePo : approveList) {
						// Only the first pending record counts; its task's node, searched also
						// inside subprocesses and call activities, becomes the walk's start.
						if (NodeStatus.PENDING.getKey().equals(bpmApprovePo.getStatus())) {
							BpmTaskPo taskPo = bpmTaskRepository.get(bpmApprovePo.getTaskId());
							curNode = getNode(nodes, taskPo.getNodeId());
							taskId = taskPo.getId();
							break;
						}
					}
					getRunningAssigner(data, dataJson, varJson, defId, define, nodes, curNode, preUserId, taskId);
				}
			} else if (StringUtil.isNotBlank(defKey)) {
				// Definition key only: the whole path is predicted from the start event, with no
				// task.
				getRunningAssigner(data, dataJson, varJson, defId, define, nodes, curNode, preUserId, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Numbers entries 1, 2, 3 and so on in list order, history first, then predicted nodes.
		int index = 1;
		for (FlowPathSimulationResultVo d : data) {
			d.setIndex(index++);
		}
		return data;
	}

	/**
	 * Turns approval records into entries, appending to data in record order. Pending, start and
	 * subprocess-call records make no entry; a complete record stands for a linked instance, whose
	 * history records are loaded with their own auditor names and fed back through this method;
	 * every other status gives one entry through buildVo.
	 */
	public void buildDataByApprove(List<FlowPathSimulationResultVo> data, Map<String, String> userNames, List<BpmApprovePo> approveList, Map<String, IBpmNodeDefine> nodeMap) {
		for (BpmApprovePo bpmApprovePo : approveList) {// 遍历审批记录，构造vo对象
			if (NodeStatus.PENDING.getKey().equals(bpmApprovePo.getStatus()) || NodeStatus.START.getKey().equals(bpmApprovePo.getStatus())
					|| NodeStatus.CALL_SUB_PROC.getKey().equals(bpmApprovePo.getStatus())) {
				continue;
			} else if (NodeStatus.COMPLETE.getKey().equals(bpmApprovePo.getStatus())) {// 完成节点是路由驳回所关联的节点
				String instId = "";
				BpmInstPo instPo = bpmInstRepository.get(bpmApprovePo.getProcInstId());
				// The linked instance is looked up in the running table, then in history; if
				// neither has it the record is dropped.
				if (BeanUtils.isEmpty(instPo)) {
					BpmInstHisPo instHisPo = bpmInstHisRepository.get(bpmApprovePo.getProcInstId());
					if (BeanUtils.isEmpty(instHisPo)) {
						continue;
					} else {
						instId = instHisPo.getId();
					}
				} else {
					instId = instPo.getId();
				}
				List<BpmApprovePo> approveList2 = bpmApproveHisRepository.findHisByPinstDefId(instId, null);
				List<String> userIds = new ArrayList<String>();
				for (BpmApprovePo bpmApprovePo2 : approveList2) {
					if (StringUtil.isNotBlank(bpmApprovePo2.getAuditor())) {
						userIds.add(bpmApprovePo2.getAuditor());
					}
				}
				// 查找人员姓名
				Map<String, String> userNames2 = PartyUtil.findNamesByIds(userIds);
				buildDataByApprove(data, userNames2, approveList2, nodeMap);
			} else {
				FlowPathSimulationResultVo flowPathSimulationResultVo = buildVo(bpmApprovePo, userNames, nodeMap);
				data.add(flowPathSimulationResultVo);
			}

		}
	}

	/**
	 * 递归遍历路径，返回下一步执行人信息
	 * 
	 * @param data
	 * @param defId
	 * @param define
	 * @param nodes
	 * @param curNode
	 * @param preUserId
	 * @param taskId
	 * @return 是否到达子流程的结束节点
	 */
	public Boolean getRunningAssigner(List<FlowPathSimulationResultVo> data, String dataJson, String varJson, String defId, IBpmProcDefine<IBpmProcExtendDefine> define, List<IBpmNodeDefine> nodes, IBpmNodeDefine curNode, String preUserId, String taskId) {
		// Walks from curNode one step per loop pass, appending an entry for each task node it
		// reaches and for the end node, and stops at an end node or on revisiting a node. nodeIds
		// holds the nodes already reached in this call; nodeMap holds the nodes of this definition
		// level, so a node absent from it belongs to a nested process.
		boolean stop = false;
		boolean subEnd = false;
		Set<String> nodeIds = new HashSet<String>();
		nodeIds.add(curNode.getNodeId());
		Map<String, Object> nodeMap = new HashMap<String, Object>();
		Map<String, IBpmNodeDefine> subNodeMap = new HashMap<String, IBpmNodeDefine>();
		Map<String, IBpmNodeDefine> callNodeMap = new HashMap<String, IBpmNodeDefine>();

		// Subprocess and call-activity nodes are kept apart so the walk can enter them below.
		for (IBpmNodeDefine node : nodes) {
			nodeMap.put(node.getNodeId(), node);
			if (NodeType.SUBPROCESS.equals(node.getType()))
				subNodeMap.put(node.getNodeId(), node);
			if (NodeType.CALLACTIVITY.equals(node.getType()))
				callNodeMap.put(node.getNodeId(), node);
		}

		while (!stop) {// 判断是否一直循环
			if (!curNode.getType().equals(NodeType.END)) {// 判断节点类型
				if (curNode.getType().equals(NodeType.USERTASK)) { // 用户任务
					if (nodeMap.containsKey(curNode.getNodeId())) {// 是否是子流程或者主流程中的任务节点
						// The returned first assignee becomes prevUser for the next gateway
						// condition.
						preUserId = buildVo(data, defId, curNode, null);
					}
				}
				if (curNode.getType().equals(NodeType.SIGNTASK)) { // 会签任务
					// Without a running task every sign task is predicted in full.
					if (StringUtil.isBlank(taskId)) {
						if (nodeMap.containsKey(curNode.getNodeId())) {
							preUserId = buildVo(data, defId, curNode, null);
						}
					} else {
						BpmTaskPo taskPo = bpmTaskRepository.get(taskId);
						if (nodeMap.containsKey(curNode.getNodeId()) && taskPo.getNodeId().equals(curNode.getNodeId())) {// 当前节点和正在审批节点相同，排除已投票的审批人
							// Votes are counted across the whole batch of the running task's first
							// sign record, and every signer who has voted is left out of the
							// predicted assignees.
							List<BpmTaskSignPo> signList = bpmTaskSignRepository.findByTaskId(taskId);
							BpmTaskSignPo signPo = signList.get(0);

							signList = bpmTaskSignRepository.findByBatch(signPo.getBatch());
							List<String> excludeIds = new ArrayList<String>();
							for (BpmTaskSignPo bpmTaskSignPo : signList) {
								if (StringUtil.isNotBlank(bpmTaskSignPo.getVoteId())) {
									excludeIds.add(bpmTaskSignPo.getQualifiedId());
								}
							}
							preUserId = buildVo(data, defId, curNode, excludeIds);
						} else if (nodeMap.containsKey(curNode.getNodeId()) && !taskPo.getNodeId().equals(curNode.getNodeId())) {// 当前节点和正在审批节点不同，则获取节点审批人
							preUserId = buildVo(data, defId, curNode, null);
						}
					}
				}
				// 回写子节点任务数据
				if (!nodeMap.containsKey(curNode.getNodeId()) || curNode.getType().equals(NodeType.SUBPROCESS) || curNode.getType().equals(NodeType.CALLACTIVITY)) {
					// 获取子流程，遍历是否包含curNode,参数递归生成VO
					Collection<IBpmNodeDefine> list = subNodeMap.values();
					for (IBpmNodeDefine node : list) {
						// A node of this map is walked into only when it is this subprocess; a
						// node foreign to the map is looked for in each.
						if (nodeMap.containsKey(curNode.getNodeId()) && !node.getNodeId().equals(curNode.getNodeId())) {
							continue;
						}
						SubProcNodeDefine subNodeDefine = (SubProcNodeDefine) node;
						IBpmProcDefine subDefine = subNodeDefine.getBpmChildProcDefine();
						List<IBpmNodeDefine> subNodes = subDefine.getBpmNodeDefineList();
						// The entry count before the nested walk tells whether it produced
						// anything.
						int size = data.size();
						IBpmNodeDefine subCurNode = subDefine.getStartEvent();
						// A foreign node is resumed where it is, inside the subprocess; otherwise
						// the subprocess is walked from its start event.
						if (!nodeMap.containsKey(curNode.getNodeId())) {
							subCurNode = curNode;
						}
						// The nested walk's prevUser starts again from the current user.
						String subPreUserId = ContextUtil.getCurrentUserId();
						// The outer defId is passed, so assignees of the subprocess's nodes are
						// looked up under the enclosing definition.
						Boolean isSubEnd = getRunningAssigner(data, dataJson, varJson, defId, subDefine, subNodes, subCurNode, subPreUserId, taskId);
						if (data.size() > size || isSubEnd) {
							curNode = subNodeDefine.getOutgoingNodeList().get(0);
							break;
						}
					}
					// Runs after the subprocess loop, so it sees curNode as that loop may have
					// moved it.
					list = callNodeMap.values();
					for (IBpmNodeDefine node : list) {
						// As above: a node of this map is walked into only when it is this call
						// activity.
						if (nodeMap.containsKey(curNode.getNodeId()) && !node.getNodeId().equals(curNode.getNodeId())) {
							continue;
						}
						CallActivityNodeDefine callActivityNodeDefine = (CallActivityNodeDefine) node;
						// The called definition is loaded through its flow key, and its own
						// definition id is passed down, unlike the subprocess case.
						BpmDefinePo defPo = bpmDefineRepository.getByDefKey(callActivityNodeDefine.getFlowKey());
						IBpmProcDefine<IBpmProcExtendDefine> subDefine = bpmDefineReader.getBpmProcDefine(defPo.getId());
						List<IBpmNodeDefine> subNodes = subDefine.getBpmNodeDefineList();
						int size = data.size();
						IBpmNodeDefine subCurNode = subDefine.getStartEvent();
						if (!nodeMap.containsKey(curNode.getNodeId())) {
							subCurNode = curNode;
						}
						String subPreUserId = ContextUtil.getCurrentUserId();
						Boolean isSubEnd = getRunningAssigner(data, dataJson, varJson, defPo.getDefId(), subDefine, subNodes, subCurNode, subPreUserId, taskId);
						if (data.size() > size || isSubEnd) {
							curNode = callActivityNodeDefine.getOutgoingNodeList().get(0);
							break;
						}
					}
				} else {
					// A plain node of this level: follow its outgoing flows.
					IBpmNodeDefine nodeDefine = (IBpmNodeDefine) nodeMap.get(curNode.getNodeId());
					List<IBpmNodeDefine> outgoingList = nodeDefine.getOutgoingNodeList();

					if (outgoingList.size() == 1) {
						curNode = outgoingList.get(0);
					} else {
						// Every condition is evaluated, and each one that yields true sets the
						// target, so the last true condition in iteration order wins. If none is
						// true or any evaluation throws, the first outgoing node is taken.
						// Example: conditions A false, B true, C true lead to C.
						if (nodeDefine.getType().equals(NodeType.EXCLUSIVEGATEWAY)) {
							boolean isNoPath = true;
							Map<String, String> conditionMap = curNode.getConditionMap();
							try {
								// 遍历所有条件，满足一条，则获取下一条数据，
								for (Map.Entry<String, String> entry : conditionMap.entrySet()) {
									String key = entry.getKey();
									String val = entry.getValue();
									// Variables are rebuilt for each condition, carrying the
									// latest prevUser.
									Map<String, Object> vars = buildVars(dataJson, varJson, defId, preUserId, define, nodeDefine);
									Object value = groovyEngine.executeObject(val, vars);
									if ((Boolean) value) {
										// The target is read by id from the definition given as
										// defId.
										curNode = bpmDefineReader.getNode(defId, key);
										isNoPath = false;
									}
								}
							} catch (Exception e) {
								isNoPath = true;
							}

							if (isNoPath) {
								curNode = outgoingList.get(0);
							}
						} else {
							// Any other node type with several outgoing flows follows only its
							// first one.
							curNode = outgoingList.get(0);
						}
					}
				}

				// Stops the walk once a step lands on a node it has already passed, so a loop in the
				// diagram cannot spin forever.
				if (!nodeIds.add(curNode.getNodeId())) { // 节点已走过，路径成环
					stop = true;
				}
			} else { // 结束节点
				// An end node with a parent node is the end of a nested process; reporting it lets
				// the caller move past that process.
				if (BeanUtils.isNotEmpty(curNode.getParentBpmNodeDefine())) {
					subEnd = true;
				}
				stop = true;
				if (nodeMap.containsKey(curNode.getNodeId())) {
					// The end node gets an entry too, with no assignees.
					preUserId = buildVo(data, defId, curNode, null);
				}
			}
		}
		return subEnd;
	}

	/**
	 * 构建Vo对象，添加到data中，返回第一个执行人ID
	 * 
	 * @param data
	 * @param defId
	 * @param curNode
	 * @param excludeIds
	 * @return
	 */
	public String buildVo(List<FlowPathSimulationResultVo> data, String defId, IBpmNodeDefine curNode, List<String> excludeIds) {
		// Appends one predicted entry for curNode and returns the id of its first extracted user,
		// or an empty string when there is none. That id comes from the full list, before
		// excludeIds are removed, so it may be a user left out of the entry.
		FlowPathSimulationResultVo flowPathSimulationResultVo = new FlowPathSimulationResultVo();
		flowPathSimulationResultVo.setNodeId(curNode.getNodeId());
		flowPathSimulationResultVo.setNodeName(curNode.getName());
		flowPathSimulationResultVo.setNodeType(curNode.getType().name());
		List<Assigner> assigners = new ArrayList<Assigner>();
		List<BpmIdentity> userList = new ArrayList<BpmIdentity>();
		// Subprocess, call-activity and end entries carry no assignees; for other nodes the
		// configured identities are resolved with empty variables under the current user and
		// expanded to users.
		if (!curNode.getType().equals(NodeType.SUBPROCESS) && !curNode.getType().equals(NodeType.CALLACTIVITY) && !curNode.getType().equals(NodeType.END)) {
			List<BpmIdentity> identList = bpmIdentityService.findByDefIdNodeIdData(new HashMap<String, Object>(), ContextUtil.getCurrentUserId(), defId, null, curNode.getNodeId(), true, true);
			userList = bpmIdentityExtractService.extractBpmIdentity(identList);
			for (BpmIdentity bpmIdentity : userList) {
				if (BeanUtils.isNotEmpty(excludeIds) && excludeIds.contains(bpmIdentity.getId())) {
					continue;
				}
				Assigner assigner = new Assigner();
				assigner.setId(bpmIdentity.getId());
				assigner.setName(bpmIdentity.getName());
				// Predicted assignees get the fixed not-yet-reviewed label.
				assigner.setStatusLabel("未审核");
				assigners.add(assigner);
			}
		}
		flowPathSimulationResultVo.setAssigners(assigners);
		// The path is shown unless a node-sync row of this definition for the node has
		// displayBpmPath set to n.
		List<BpmNodeSyncPo> nodeSyncList = bpmNodeSyncRepository.findByDefId(defId);
		flowPathSimulationResultVo.setDisplayBpmPath(true);
		if (BeanUtils.isNotEmpty(nodeSyncList)) {
			for (BpmNodeSyncPo bpmNodeSyncPo : nodeSyncList) {
				if (curNode.getNodeId().equals(bpmNodeSyncPo.getNodeId()) && "n".equals(bpmNodeSyncPo.getDisplayBpmPath())) {
					flowPathSimulationResultVo.setDisplayBpmPath(false);
					break;
				}
			}
		}
		data.add(flowPathSimulationResultVo);
		String preUserId = "";
		if (BeanUtils.isNotEmpty(userList)) {
			preUserId = userList.get(0).getId();
		}

		return preUserId;
	}

	/**
	 * 根据审批信息，构建返回的对象VO
	 * 
	 * @param bpmApprovePo
	 * @param userNames
	 * @param nodeMap
	 * @return
	 */
	public FlowPathSimulationResultVo buildVo(BpmApprovePo bpmApprovePo, Map<String, String> userNames, Map<String, IBpmNodeDefine> nodeMap) {
		// Builds a history entry for one approval record: node id and name from the record, the
		// node type from the top-level map or else from a child node of a subprocess, and a single
		// assigner with the auditor, the looked-up name and the status label. If no node matches,
		// the type is left unset.
		FlowPathSimulationResultVo flowPathSimulationResultVo = new FlowPathSimulationResultVo();
		flowPathSimulationResultVo.setNodeId(bpmApprovePo.getTaskKey());
		flowPathSimulationResultVo.setNodeName(bpmApprovePo.getTaskName());

		// 获取节点的类型
		IBpmNodeDefine node = nodeMap.get(bpmApprovePo.getTaskKey());
		if (BeanUtils.isEmpty(node)) {
			outer:
			for (Map.Entry<String, IBpmNodeDefine> entry : nodeMap.entrySet()) {
				if (entry.getValue() instanceof SubProcNodeDefine) {
					SubProcNodeDefine subProcNodeDefine = (SubProcNodeDefine) entry.getValue();
					IBpmProcDefine<? extends IBpmProcExtendDefine> childDef = subProcNodeDefine.getBpmChildProcDefine();
					List<IBpmNodeDefine> nodeList = childDef.getBpmNodeDefineList();
					for (IBpmNodeDefine iBpmNodeDefine : nodeList) {
						if (iBpmNodeDefine.getNodeId().equals(bpmApprovePo.getTaskKey())) {
							flowPathSimulationResultVo.setNodeType(iBpmNodeDefine.getType().name());
							break outer;
						}
					}
				}
			}
		} else {
			flowPathSimulationResultVo.setNodeType(node.getType().name());
		}

		List<Assigner> assigners = new ArrayList<Assigner>();
		Assigner assigner = new Assigner();
		assigner.setId(bpmApprovePo.getAuditor());
		// The name is null when the auditor was not among the looked-up ids.
		assigner.setName(userNames.get(bpmApprovePo.getAuditor()));
		assigner.setStatusLabel(NodeStatus.fromKey(bpmApprovePo.getStatus()).getValue());
		assigners.add(assigner);
		flowPathSimulationResultVo.setAssigners(assigners);
		// 设置是否显示节点信息
		List<BpmNodeSyncPo> nodeSyncList = bpmNodeSyncRepository.findByDefId(bpmApprovePo.getProcDefId());
		flowPathSimulationResultVo.setDisplayBpmPath(true);
		if (BeanUtils.isNotEmpty(nodeSyncList)) {
			for (BpmNodeSyncPo bpmNodeSyncPo : nodeSyncList) {
				if (bpmApprovePo.getTaskKey().equals(bpmNodeSyncPo.getNodeId()) && "n".equals(bpmNodeSyncPo.getDisplayBpmPath())) {
					flowPathSimulationResultVo.setDisplayBpmPath(false);
					break;
				}
			}
		}
		return flowPathSimulationResultVo;
	}

	public IBpmNodeDefine getNode(List<IBpmNodeDefine> nodes, String taskKey) {
		// A match on this level wins over any nested one.
		IBpmNodeDefine bpmNodeDefine = null;
		for (IBpmNodeDefine node : nodes) {
			if (node.getNodeId().equals(taskKey)) {
				bpmNodeDefine = node;
				break;
			}
		}

		// Descends into each subprocess or call activity in list order until one holds the node;
		// null when none does.
		if (BeanUtils.isEmpty(bpmNodeDefine) && BeanUtils.isNotEmpty(nodes)) {
			for (IBpmNodeDefine iBpmNodeDefine : nodes) {
				if (iBpmNodeDefine.getType().equals(NodeType.SUBPROCESS)) {
					List<IBpmNodeDefine> list = ((SubProcNodeDefine) iBpmNodeDefine).getBpmChildProcDefine().getBpmNodeDefineList();
					bpmNodeDefine = getNode(list, taskKey);
				} else if (iBpmNodeDefine.getType().equals(NodeType.CALLACTIVITY)) {
					// The called process is loaded by its flow key for each call activity visited.
					BpmDefinePo defPo = bpmDefineRepository.getByDefKey(((CallActivityNodeDefine) iBpmNodeDefine).getFlowKey());
					IBpmProcDefine<IBpmProcExtendDefine> subDefine = bpmDefineReader.getBpmProcDefine(defPo.getId());
					bpmNodeDefine = getNode(subDefine.getBpmNodeDefineList(), taskKey);
				}
				if (BeanUtils.isNotEmpty(bpmNodeDefine)) {
					break;
				}
			}
		}

		return bpmNodeDefine;
	}

	public Map<String, Object> buildVars(String dataJson, String varJson, String defId, String preUserId, IBpmProcDefine<IBpmProcExtendDefine> define, IBpmNodeDefine nodeDefine) {
		// Builds the variables for a Groovy gateway condition. Entries from varJson go in first,
		// so the fixed keys put after them replace any of the same name; for example, a curUser in
		// varJson is overwritten by the logged-in user.
		Map<String, Object> vars = new HashMap<String, Object>();
		// A definition without its own extend definition uses its parent's, and the parent's id
		// then becomes processDefId_.
		if (BeanUtils.isEmpty(define.getBpmProcExtendDefine()) && BeanUtils.isNotEmpty(define.getParentBpmProcDefine())) {
			define = define.getParentBpmProcDefine();
			defId = define.getProcDefineId();
		}
		ProcBoDefine boDefine = define.getBpmProcExtendDefine().getBoDefine();
		Map<String, Object> var = JacksonUtil.toMap(varJson);
		if (BeanUtils.isNotEmpty(var)) {
			vars.putAll(var);
		}
		String boCode = boDefine.getKey();
		vars.put("nodeDef", nodeDefine);
		vars.put("processDefId_", defId);// 加入流程定义ID
		vars.put("curUser", ContextUtil.getCurrentUserId());// 加入当前用户Id
		vars.put("prevUser", preUserId);// 设置上一个用户id
		// Business data is exposed under the BO code of the definition, wrapping dataJson.
		DataObjectModel dom = new DataObjectModel();
		dom.setData(dataJson);
		vars.put(boCode, dom);
		vars.put("flowKey_", define.getProcDefineKey());
		// A task command set up as an agree action, carrying the same business data.
		IbpsTaskFinishCmd taskCmd = new IbpsTaskFinishCmd();
		taskCmd.setActionAlias("agree");
		taskCmd.setActionName("agree");
		taskCmd.setBusData(dataJson);
		vars.put("taskCmd", taskCmd);
		return vars;
	}

	/**
	 * 获取数据数据
	 * 
	 * @param proInstId 流程实例ID
	 * @return
	 */
	private DataObjectModel getDataObject(String proInstId, String defId) {
		// Reads the instance from the running table, then history, to get its business data;
		// without an instance id the definition's data model is used.
		DataObjectModel dataObject = null;
		if (StringUtil.isNotBlank(proInstId)) {
			IBpmProcInst po = bpmInstRepository.get(proInstId);
			if (BeanUtils.isEmpty(po)) {
				po = bpmInstHisRepository.get(proInstId);
			}
			dataObject = bpmBoService.getDataObjectModelByInst(po);
		} else {
			dataObject = bpmBoService.getDataObjectModelByDefId(defId);
		}
		return dataObject;
	}


	
	/**
	 * Lists the task nodes that follow taskNodeDef with their assignees, but only when the node
	 * hides its path or its next-node executor setting contains next; otherwise the list is empty.
	 * Each call gives getNext a fresh visited set.
	 */
	public List<FlowPathSimulationResultVo> next(IBpmNodeDefine taskNodeDef, String defId, String userId) {
		List<FlowPathSimulationResultVo> result=new ArrayList<FlowPathSimulationResultVo>();
		NodeAttributes pros = taskNodeDef.getLocalProperties();
		boolean isHidePath = pros.isHidePath();
		String nextNode=pros.getNextNodeExecutor();
		//隐藏流程预览或下一节点执行人配置包含next时，计算后续节点的执行人
		if(isHidePath || (StringUtil.isNotBlank(nextNode) && nextNode.contains("next"))) {
			
			Set<String> nodeIds=new HashSet<String>();
			this.getNext(result, taskNodeDef, defId, userId, nodeIds);
		}
		return result;
	}
	
	/**
	 * Appends entries for the task nodes reached from taskNodeDef. A node whose executors are
	 * empty and may be skipped, or whose only executor is userId while the definition skips same
	 * users, gets no entry; the walk goes on from that node, so its successors appear instead.
	 */
	public void getNext(List<FlowPathSimulationResultVo> result,IBpmNodeDefine taskNodeDef, String defId, String userId,Set<String> nodeIds) {
		
		// The definition for defId is loaded on each call, recursive ones included.
		IBpmProcDefine<IBpmProcExtendDefine> define = bpmDefineReader.getBpmProcDefine(defId);
		BpmDefineAttributes attrs = define.getBpmProcExtendDefine().getExtendAttributes();
		boolean isSkipSameUser=attrs.isSkipSameUser();// 跳过相同执行人
		
		// Returning at once for a node already visited keeps cycles from recursing forever.
		if(nodeIds.contains(taskNodeDef.getNodeId())) return;
		nodeIds.add(taskNodeDef.getNodeId());
		List<IBpmNodeDefine> taskList = BpmDefineUtil.getOutgoingTaskNodeList(taskNodeDef);
		for(IBpmNodeDefine iBpmNodeDefine:taskList) {
			// Executors of a node inside a subprocess are looked up under the enclosing
			// definition.
			String iBpmNodeDefineDefId=iBpmNodeDefine.getBpmProcDefine().getProcDefineId();
			if(BeanUtils.isNotEmpty(iBpmNodeDefine.getParentBpmNodeDefine()) && iBpmNodeDefine.getParentBpmNodeDefine() instanceof SubProcNodeDefine) {
				iBpmNodeDefineDefId=iBpmNodeDefine.getParentBpmNodeDefine().getBpmProcDefine().getProcDefineId();
			}
			List<BpmIdentity> identList = bpmIdentityService.findByDefIdNodeIdData(new HashMap<String, Object>(), ContextUtil.getCurrentUserId(), iBpmNodeDefineDefId, null, iBpmNodeDefine.getNodeId(), true, true);
			List<BpmIdentity> userList = bpmIdentityExtractService.extractBpmIdentity(identList);
			//跳过时不产生数据，递归获取下级
			NodeAttributes props = iBpmNodeDefine.getLocalProperties();
			if((props.isSkipExecutorEmpty() && BeanUtils.isEmpty(userList)) || (isSkipSameUser && BeanUtils.isNotEmpty(userList) && userList.size()==1 && userList.get(0).getId().equals(userId))) {
				// The same defId is passed down, whatever definition the skipped node belongs to.
				getNext(result,iBpmNodeDefine, defId, userId, nodeIds);
				continue;
			}
			FlowPathSimulationResultVo vo=new FlowPathSimulationResultVo();
			vo.setNodeId(iBpmNodeDefine.getNodeId());
			vo.setNodeName(iBpmNodeDefine.getName());
			// Here the type's key is used, where buildVo uses the enum name; assigners also get no
			// status label.
			vo.setNodeType(iBpmNodeDefine.getType().getKey());
			List<Assigner> assigners = new ArrayList<Assigner>();
			for (BpmIdentity user : userList) {
				Assigner assigner = new Assigner();
				assigner.setId(user.getId());
				assigner.setName(user.getName());
				assigners.add(assigner);
			}
			vo.setAssigners(assigners);
			result.add(vo);
		}
		
	}
}
