/*
 * Serves the approval records of process instances. Reads come from the running-approval table and
 * fall back to the history table when the running side is empty or the instance is gone.
 * Countersign rows are folded into one row per sign batch, and additional-sign rows into one row
 * per task. Rows on call-activity nodes are flagged, and each row gets its status name. The
 * pending row's qualified list is rewritten with delegation data. getNodeApprovalMap chooses
 * between recorded approvals and the node's configured identities. Every repository read is
 * bracketed by setForUpdate and removeForUpdate on the same repository.
 */
package com.lc.ibps.bpmn.service.impl;

import com.lc.ibps.api.org.constant.PartyType;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.constant.NodeStatus;
import com.lc.ibps.bpmn.api.constant.ProcInstStatus;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.IBpmDefine;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.inst.IBpmProcInst;
import com.lc.ibps.bpmn.api.model.node.CallActivityNodeDefine;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.api.model.node.SignNodeDefine;
import com.lc.ibps.bpmn.api.model.task.IBpmTaskApproval;
import com.lc.ibps.bpmn.api.model.vo.ApprovalVo;
import com.lc.ibps.bpmn.api.model.vo.QualifiedExecutor;
import com.lc.ibps.bpmn.api.service.BpmApprovalService;
import com.lc.ibps.bpmn.api.service.BpmIdentityService;
import com.lc.ibps.bpmn.builder.BpmOperLogBuilder;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmApproveHisRepository;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;
import com.lc.ibps.bpmn.repository.BpmDefineRepository;
import com.lc.ibps.bpmn.repository.BpmInstHisRepository;
import com.lc.ibps.bpmn.repository.BpmInstRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;
import com.lc.ibps.bpmn.utils.BpmApprovalUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 流程审批业务类
 */
@Service
@Transactional
public class BpmApprovalServiceImpl implements BpmApprovalService {
	@Resource
	@Lazy
	private BpmApprove bpmApproveDomain;
	@Resource
	@Lazy
	private BpmApproveRepository bpmApproveRepository;
	@Resource
	@Lazy
	private BpmApproveHisRepository bpmApproveHisRepository;
	@Resource
	@Lazy
	private BpmIdentityService bpmIdentityService;
	@Resource
	@Lazy
	private BpmInstRepository bpmInstRepository;
	@Resource
	@Lazy
	private BpmTaskSignRepository bpmTaskSignRepository;
	@Resource
	@Lazy
	private BpmInstHisRepository bpmInstHisRepository;
	@Resource
    @Lazy
    private IBpmDefineReader bpmDefineReader;
	@Resource
    @Lazy
	private BpmDefineRepository bpmDefineRepository;
	@Resource
    @Lazy
	private BpmTaskChangeRepository bpmTaskChangeRepository;
	
	/**
	 * When false, filterAgent removes a delegating owner from the pending row's qualified list and
	 * keeps only the delegates.
	 */
	@Value("${bpm.delegator.visible:false}")
	private boolean visible;
	/**
	 * Used only by findApprovalHisFm to drop a SKIP row that directly follows a first row by the
	 * same auditor.
	 */
	@Value("${bpm.def.node.history.skipFirstNode:true}")
	private boolean skipFirstNode;
	

	/**
	 * 根据流程实例ID获取意见（流程运行中回退历史中）
	 */
	@Override
	public List<IBpmTaskApproval> findInstApproves(String procInstId) {
		// Keep setForUpdate and removeForUpdate paired around each read, as every read in this
		// class does.
		bpmApproveRepository.setForUpdate();
		List<BpmApprovePo> list = bpmApproveRepository.getByInstId(procInstId);
		bpmApproveRepository.removeForUpdate();
		return convert(list);
	}

	/**
	 * 根据流程实例ID和节点ID获取审批数据
	 */
	@Override
	public List<IBpmTaskApproval> findByInstNodeId(String instId, String nodeId, boolean isAuditorNull){
		bpmApproveRepository.setForUpdate();
		List<BpmApprovePo> list = bpmApproveRepository.findByInstNodeId(instId, nodeId, isAuditorNull);
		bpmApproveRepository.removeForUpdate();
		return convert(list);
	}
	
	/**
	 * 根据流程实例ID和节点ID获取历史审批数据
	 */
	@Override
	public List<IBpmTaskApproval> findHisByInstNodeId(String instId, String nodeId, boolean isAuditorNull){
		bpmApproveHisRepository.setForUpdate();
		List<BpmApprovePo> list = bpmApproveHisRepository.findHisByInstNodeId(instId, nodeId, isAuditorNull);
		bpmApproveHisRepository.removeForUpdate();
		return convert(list);
	}

	/**
	 * 根据流程实例id通过该实例的所有经过节点的处理结果(弹窗或自定义的处理结果)
	 * 
	 * @param procInstId
	 **/
	@Override
	public List<IBpmTaskApproval> getFormOpinionByInstId(String procInstId) {
		bpmApproveRepository.setForUpdate();
		List<BpmApprovePo> list = bpmApproveRepository.getFormOpinionByInstId(procInstId);
		bpmApproveRepository.removeForUpdate();
		return convert(list);
	}
	
	@Override
	public List<IBpmTaskApproval> findSignApprovalHis(String batch) {
		// Empty batch yields an empty list before any approval table is touched.
		List<BpmTaskSignPo> taskSignPoList = bpmTaskSignRepository.findByBatch(batch);
		if(BeanUtils.isEmpty(taskSignPoList)){
			return Collections.emptyList();
		}
		// The instance is taken from the first sign record only; the others are not checked
		// against it.
		String procInstId = taskSignPoList.get(0).getInstId();
		//1、运行中
		bpmApproveRepository.setForUpdate();
		List<BpmApprovePo> list = bpmApproveRepository.getByInstId(procInstId);
		bpmApproveRepository.removeForUpdate();
		// No running rows means the instance is treated as finished, so its rows are read from
		// history instead.
		if(list.isEmpty()){//结束
			bpmApproveHisRepository.setForUpdate();
			list = bpmApproveHisRepository.queryHistorys(procInstId);
			bpmApproveHisRepository.removeForUpdate();
		}
		
		// Removes, in place, every row whose task ID is not among the batch's sign records, and
		// parses the executors of the rows that remain.
		filterApprovalSign(list, taskSignPoList);
		return convert(list);
	}
	
	/**
	 * Sets statusName on each entity and returns the same objects, not copies; null or empty input
	 * gives an immutable empty list.
	 */
	private List<IBpmTaskApproval> convert(List<BpmApprovePo> list){
		if(BeanUtils.isEmpty(list)){
			return Collections.emptyList();
		}
		List<IBpmTaskApproval> rtnList = new ArrayList<>();
		for(BpmApprovePo opinion:list){
			NodeStatus status = NodeStatus.fromKey(opinion.getStatus());
			opinion.setStatusName(status.getValue());
			rtnList.add(opinion);
		}
		return rtnList;
	}

	/**
	 * 获取历史执行过程（包括运行中和结束）
	 */
	@Override
	public List<IBpmTaskApproval> findApprovalHis(String procInstId,String curUser) {
		//1、运行中
		IBpmProcInst procInst = bpmInstRepository.get(procInstId);
		bpmApproveRepository.setForUpdate();
		List<BpmApprovePo> list = bpmApproveRepository.getByInstId(procInstId);
		bpmApproveRepository.removeForUpdate();
		
		//代理处理
		filterAgent(list);
		
		// The fallback replaces the list, so the delegation rewrite above only survives for
		// running instances that still exist.
		if(BeanUtils.isEmpty(list)||BeanUtils.isEmpty(procInst)){//结束
			procInst = bpmInstHisRepository.get(procInstId);
			bpmApproveHisRepository.setForUpdate();
			list = bpmApproveHisRepository.queryHistorys(procInstId);
			bpmApproveHisRepository.removeForUpdate();
		}
		
		// 数据合并
		list = mergeSignApproval(list);
		// Both merge steps return null for empty input; convertSign turns that into an empty list.
		list = signCallSubApproval(list);
		
		// A FLOW_HISTORY log entry is written on every call, including when no rows were found.
		saveLog(procInst, BpmOperTypeEnum.FLOW_HISTORY,curUser);
		
		return convertSign(list);
	}
	
	/**
	 * 过滤掉代理的任务，把代理人设置成代理者，执行者设置成被代理者
	 * 如：USER_1设置USER_2代理，USER_3和USER_4被USER_2设置代理（此处不排除USER_2被设置成代理人）
	 * 转换后USER_2审批数据如下
	 * <pre>
	 *     [{"id":"USER_3","name":"USER_33333","type":"employee",agentId:"USER_2"
	 *     }, 
	 *     {"id":"USER_4","name":"USER_44444","type":"employee",agentId:"USER_2"
	 *     }, 
	 *     {"id":"USER_2","name":"USER_22222","type":"employee"
	 *     }]
	 * </pre>
	 * 有分配操作，把受理人设置进去 
	 * 
	 * @param list 审批数据，只处理最后一条待办数据
	 */
	private void filterAgent(List<BpmApprovePo> list){
		// Only the last row is considered, and only when its status is PENDING; other rows keep
		// their qualfieds unchanged.
		if(BeanUtils.isEmpty(list)){
			return ;
		}
		if(NodeStatus.PENDING.getKey().equals(list.get(list.size()-1).getStatus())){
			BpmApprovePo po = list.get(list.size()-1);
			String qualfields = po.getQualfieds();
			// qualfieds is a JSON array of executor maps with id, name and type keys, as the
			// appended entries below show.
			List<Map> jsonList = JacksonUtil.getDTOList(qualfields, Map.class);
			// Parsing empty qualfieds can leave no list, so one is created before it is read and
			// the delegate entries are appended.
			if(BeanUtils.isEmpty(jsonList)){
				//初始化数据
				jsonList = new ArrayList<>();
			}
			//需要追加到可执行人中
			List<Map> agentUsers = new ArrayList<Map>();
			//获取代理设置数据
			List<BpmTaskChangePo> bpmTaskChangePos = bpmTaskChangeRepository.findByTask(po.getTaskId(), ProcInstStatus.STATUS_RUNNING.getKey());
			// Example: with qualfieds [A, B] and a record where A delegates to C, and visible
			// false, A is removed and C is appended, giving [B, C]. If C were already listed, C
			// would be tagged with agentId A instead.
			for(BpmTaskChangePo bpmTaskChangePo : bpmTaskChangePos){
				Iterator<Map> it = jsonList.iterator();
				while(it.hasNext()){
					Map item = it.next();
					if(bpmTaskChangePo.getOwnerId().equals(item.get("id"))){
						if(!visible){//不显示被代理人
							it.remove();//去除原先被代理人数据
						}
						//查询被代理数据
						//级联查询
						BpmTaskChangePo bpmTaskChangePoTmp = bpmTaskChangeRepository.loadCascade(bpmTaskChangePo.getId());
						List<BpmTaskChangeAssignPo> assigns = bpmTaskChangePoTmp.getBpmTaskChangeAssignPoList();
						for(BpmTaskChangeAssignPo assign:assigns){
							//数据追加
							Map<String,Object> user = new HashMap<String,Object>();
							user.put("id", assign.getExecutor());
							user.put("name", assign.getExecutorName());
							user.put("type", PartyType.EMPLOYEE.getValue());
							//未委托，或者是已处理代理数据（A委托B，B委托C，B被C委托，如避免添加B被A委托）
							//检查是否存在，存在则标识为被代理的人
							boolean has = false;
							//查看原先是否有数据
							Iterator<Map> ite = jsonList.iterator();
							// A delegate who is already a qualified executor gets tagged rather
							// than added again, which also avoids duplicates in delegation chains.
							while(ite.hasNext()){
								Map nextMap = ite.next();
								if(assign.getExecutor().equals(nextMap.get("id"))){
									has = true;
									nextMap.put("agentId", bpmTaskChangePo.getOwnerId());
									break;
								}
							}
							if(!has){
								// New delegates are collected separately because jsonList is still
								// being iterated; adding to it here would invalidate the open
								// iterators.
								agentUsers.add(user);
							}
						}
					}
				}
			}
			jsonList.addAll(agentUsers);
			// Writes the rewritten executor list back as JSON on the same entity.
			po.setQualfieds(JacksonUtil.toJsonString(jsonList));
			list.set(list.size()-1, po);//处理数据设置
		}
	}
	
	/**
     * 处理子流程意见
     * @param list
     * @return
     */
    private List<BpmApprovePo> signCallSubApproval(List<BpmApprovePo> list){
        // Returns null rather than an empty list; callers pass the result on to convertSign, which
        // accepts null.
        if (BeanUtils.isEmpty(list)) {
            return null;
        }
        for (BpmApprovePo opinion : list) {
            String instId = opinion.getProcInstId();
            // Each row's own instance is resolved, first from running, then from history. A row
            // whose instance is found in neither keeps callSub unset.
            IBpmProcInst instPo = bpmInstRepository.get(instId);
            if(BeanUtils.isEmpty(instPo)){
                instPo = bpmInstHisRepository.get(instId);
            }
            if(BeanUtils.isEmpty(instPo)){//主流程数据丢失
                continue;
            }
            String defId = instPo.getProcDefId();
            // The node is looked up by taskKey within that instance's definition; only
            // call-activity nodes get callSub set.
            IBpmNodeDefine nodeDefine = bpmDefineReader.getNode(defId, opinion.getTaskKey());
            //流程节点不属于子流程节点
            if(BeanUtils.isEmpty(nodeDefine) || !(nodeDefine instanceof CallActivityNodeDefine)){
                continue;
            }
            opinion.setCallSub(true);
        }
        return list;
    }

    /**
     * Same conversion as convert: status names are filled in on the passed entities, and null or
     * empty input gives an empty list.
     */
    private List<IBpmTaskApproval> convertSign(List<BpmApprovePo> list){
        if(BeanUtils.isEmpty(list)){
            return Collections.emptyList();
        }
        List<IBpmTaskApproval> rtnList = new ArrayList<>();
        for(BpmApprovePo opinion:list){
            NodeStatus status = NodeStatus.fromKey(opinion.getStatus());
            opinion.setStatusName(status.getValue());
            rtnList.add(opinion);
        }
        return rtnList;
    }
	
	/**
	 * Rows are walked in order. Non-sign rows pass through, while rows of a countersign task are
	 * folded into one combined row per sign batch, placed where that batch first appears. Example:
	 * [N1, S1(b1), S2(b1), N2, S3(b1)] becomes [N1, C(b1), N2], where C holds the merged executors
	 * of S1, S2 and S3, because batchRows returns the existing combined row for b1. Sign rows with
	 * no sign record are dropped from the result.
	 */
	private List<BpmApprovePo> mergeSignApproval(List<BpmApprovePo> list) {
		if( BeanUtils.isEmpty(list) ) {
			return null;
		}
		List<BpmApprovePo> rs = new ArrayList<>();
		List<QualifiedExecutor> qeList = null;
		BpmTaskSignPo taskSignPo = null;
		String batch = null;
		Map<String, BpmApprovePo> batchRows = new HashMap<>();
		BpmApprovePo approvalSignPo = null; //会签拼装
		for(BpmApprovePo approvalPo : list) {
			qeList = BpmApprovalUtil.buildQualifiedExecutor(approvalPo.getQualfieds());
			// The sign record is looked up per executor, preferring the agent's ID when one is
			// set; after the loop, taskSignPo holds the record for the last executor in qeList, and
			// none when the list is empty.
			if( StringUtil.isNotEmpty(approvalPo.getTaskId()) && bpmTaskSignRepository.isSign(approvalPo.getTaskId()) ) {
				// Reset for each row, so a record found for an earlier row never carries over.
				taskSignPo = null;
				for(QualifiedExecutor qe : qeList) {
					if(StringUtil.isNotBlank(qe.getAgentId())) {
						taskSignPo = bpmTaskSignRepository.getByTaskId(approvalPo.getTaskId(), qe.getAgentId());
					} else {
						taskSignPo = bpmTaskSignRepository.getByTaskId(approvalPo.getTaskId(), qe.getExecutId());
					}
				}

				if( null == taskSignPo) {
					continue;
				}
				
				// 添加第一条会签意见
				if( StringUtil.isEmpty(batch)) {
					batch = taskSignPo.getBatch();
					
					// A batch that appeared earlier, interrupted by a plain row or another batch,
					// goes on in its own combined row instead of a second one.
					approvalSignPo = batchRows.computeIfAbsent(batch, b -> addFirstSign(rs, b, approvalPo));
				}
				
				// 合并相同会签投票人信息到会签意见中
				if( taskSignPo.getBatch().equals(batch) ) {	// 相同批次的会签	
					// The row that created the combined row is merged into it as well, so its
					// executors join the merged list.
					mergeSameSignQualfieds(approvalSignPo, approvalPo);
				} else {// 不同的会签信息
					batch = taskSignPo.getBatch();
					approvalSignPo = batchRows.computeIfAbsent(batch, b -> addFirstSign(rs, b, approvalPo));
					mergeSameSignQualfieds(approvalSignPo, approvalPo);
				}
				
				// A manually ended member overrides the status that addFirstSign derived from the
				// batch's votes.
				if(NodeStatus.MANUAL_END.getKey().equals(approvalPo.getStatus())) {
					approvalSignPo.setStatus(NodeStatus.MANUAL_END.getKey());
					approvalSignPo.setStatusName(NodeStatus.MANUAL_END.getValue());
				}
			} else { // false 非会签
				approvalPo.setQualifiedExecutor(qeList);
				rs.add(approvalPo);
				// Clearing batch makes the next sign row look up its combined row again through
				// batchRows.
				batch = null;
			}
		}

		return rs;
	}
	
	/**
	 * Merges the row's qualfieds string into the combined row, then rebuilds the parsed executor
	 * list from the merged string so the two stay in step.
	 */
	private void mergeSameSignQualfieds(BpmApprovePo approvalSignPo, BpmApprovePo approvalPo) {
		BpmApprovalUtil.mergeQualfieds(approvalSignPo, approvalPo);
		approvalSignPo.setQualifiedExecutor(BpmApprovalUtil.buildQualifiedExecutor(approvalSignPo.getQualfieds()));
	}
	
	/**
	 * Builds a combined row from a copy of the first member's non-null properties. Its status and
	 * complete time come from every sign record in the batch. Example: auditor U1 with a blank
	 * opinion gives qualfieds [{"id":"U1","type":"employee"}] and opinion "`U1`:无;". The combined
	 * row is appended to rs at once, fixing its position in the output.
	 */
	private BpmApprovePo addFirstSign(List<BpmApprovePo> rs, String batch, BpmApprovePo approvalPo) {
		BpmApprovePo approvalSignPo = new BpmApprovePo();
		BeanUtils.copyNotNullProperties(approvalSignPo, approvalPo);	// 复制非空属性
		approvalSignPo.setBatch(batch);
		List<BpmTaskSignPo> taskSignPoList = bpmTaskSignRepository.findByBatch(batch);
		String status = transStatus(taskSignPoList);
		NodeStatus nstatus = NodeStatus.fromKey(status);
		approvalSignPo.setStatus(status);
		approvalSignPo.setStatusName(nstatus.getValue());
		Date completeTime = transCompleteTime(taskSignPoList);
		approvalSignPo.setCompleteTime(completeTime);
		if(StringUtil.isNotEmpty(approvalSignPo.getAuditor())) {
			approvalSignPo.setQualfieds(StringUtil.build(new Object[]{"[{\"id\":\"", approvalSignPo.getAuditor(), "\",\"type\":\"employee\"}]"}));
			approvalSignPo.setOpinion(StringUtil.build(new Object[]{"`", approvalSignPo.getAuditor(), "`:", StringUtil.isBlank(approvalSignPo.getOpinion())?"无":approvalSignPo.getOpinion(), ";"}));
		}
		// Auditor is cleared on the combined row, which stands for several voters; the first
		// member's auditor survives only inside qualfieds and opinion.
		approvalSignPo.setAuditor("");
		rs.add(approvalSignPo);
		return approvalSignPo;
	}
	
	/**
	 * Same folding as mergeSignApproval, but the group key is the task ID itself, and the
	 * additional-sign check consults both the running and the history repository. No sign records
	 * are read, so the status stays as copied from the first member unless a later member is
	 * MANUAL_END.
	 */
	private List<BpmApprovePo> mergeNormalApproval(List<BpmApprovePo> list) {
		if( BeanUtils.isEmpty(list) ) {
			return null;
		}
		List<BpmApprovePo> rs = new ArrayList<>();
		List<QualifiedExecutor> qeList = null;
		String batch = null;
		Map<String, BpmApprovePo> batchRows = new HashMap<>();
		BpmApprovePo approvalNormalSignPo = null; // 普通加签拼装
		
		for(BpmApprovePo approvalPo : list) {
			qeList = BpmApprovalUtil.buildQualifiedExecutor(approvalPo.getQualfieds());
			if( StringUtil.isNotBlank(approvalPo.getTaskId()) && (bpmApproveRepository.isNormalSign(approvalPo.getTaskId()) || bpmApproveHisRepository.isNormalSign(approvalPo.getTaskId()) ) ) {
				// 添加第一条普通加签意见
				if( StringUtil.isBlank(batch)) {
					batch = approvalPo.getTaskId();
					// Combined rows are keyed by task ID, so one task's rows merge into one row
					// even when other rows come between them.
					approvalNormalSignPo = batchRows.computeIfAbsent(batch, b -> addFirstNormal(rs, b, approvalPo));
				}
				
				if(approvalPo.getTaskId().equals(batch)) {
					mergeSameSignQualfieds(approvalNormalSignPo, approvalPo);
				} else {
					batch = approvalPo.getTaskId();
					approvalNormalSignPo = batchRows.computeIfAbsent(batch, b -> addFirstNormal(rs, b, approvalPo));
					mergeSameSignQualfieds(approvalNormalSignPo, approvalPo);
				}
				
				if(NodeStatus.MANUAL_END.getKey().equals(approvalPo.getStatus())) {
					approvalNormalSignPo.setStatus(NodeStatus.MANUAL_END.getKey());
					approvalNormalSignPo.setStatusName(NodeStatus.MANUAL_END.getValue());
				}
			} else {
				approvalPo.setQualifiedExecutor(qeList);
				rs.add(approvalPo);
				batch = null; 
			}
		}
		return rs;
	}

	/**
	 * Same reshaping as addFirstSign, without recomputing status or complete time from sign
	 * records.
	 */
	private BpmApprovePo addFirstNormal(List<BpmApprovePo> rs, String batch,	BpmApprovePo approvalPo) {
		// 非办理人已经审批，为管理员审批时审批人信息
		BpmApprovePo approvalSignPo = new BpmApprovePo();
		BeanUtils.copyNotNullProperties(approvalSignPo, approvalPo); //复制非空属性
		if(StringUtil.isNotBlank(approvalSignPo.getAuditor())) {
			approvalSignPo.setQualfieds(StringUtil.build(new Object[]{"[{\"id\":\"", approvalSignPo.getAuditor(), "\",\"type\":\"employee\"}]"}));
			approvalSignPo.setOpinion(StringUtil.build(new Object[]{"`", approvalSignPo.getAuditor(), "`:", StringUtil.isBlank(approvalSignPo.getOpinion())?"无":approvalSignPo.getOpinion(), ";"}));
		}
		//清空审批人
		approvalSignPo.setAuditor("");
		rs.add(approvalSignPo);
		return approvalSignPo;
	}
	
	/**
	 * Takes the vote time of the first record in list order that has a result. It returns null
	 * when nobody has voted, leaving the combined row without a complete time.
	 */
	private Date transCompleteTime(List<BpmTaskSignPo> taskSignPoList) {
		Date completeTime = null;
		for(BpmTaskSignPo po : taskSignPoList) {
			if(StringUtil.isNotEmpty(po.getSignResult())) { // 忽略待办任务
				completeTime = po.getVoteTime();
				break;
			}
		}
		
		return completeTime;
	}
	
	/**
	 * Only the first record with a result counts. AGREE maps to SIGN_PASS, OPPOSE maps to
	 * SIGN_NO_PASS, and any other result is copied as is. With no result at all, the status is
	 * PENDING. Example: results [empty, OPPOSE, AGREE] give SIGN_NO_PASS.
	 */
	private String transStatus(List<BpmTaskSignPo> taskSignPoList) {
		String signResult = NodeStatus.PENDING.getKey();
		for(BpmTaskSignPo po : taskSignPoList) {
			if(StringUtil.isEmpty(po.getSignResult())) { // 忽略待办任务
				continue;
			}
			
			if(NodeStatus.AGREE.getKey().equals(po.getSignResult())) {
				signResult = NodeStatus.SIGN_PASS.getKey();
			} else if(NodeStatus.OPPOSE.getKey().equals(po.getSignResult())) {
				signResult = NodeStatus.SIGN_NO_PASS.getKey();
			} else {
				signResult = po.getSignResult();
			}
			
			break;
		}
		
		return signResult;
	}
	
	private void filterApprovalSign(List<BpmApprovePo> list, List<BpmTaskSignPo> taskSignPoList) {
		if(BeanUtils.isEmpty(list)) return ;
		
		Iterator<BpmApprovePo> iterator = list.iterator();
		BpmApprovePo bpmApprovePo;
		while(iterator.hasNext()) {
			bpmApprovePo = iterator.next();
			if(isSignApproval(taskSignPoList, bpmApprovePo.getTaskId())) {
				bpmApprovePo.setQualifiedExecutor(BpmApprovalUtil.buildQualifiedExecutor(bpmApprovePo.getQualfieds()));
			} else {
				iterator.remove();
			}
		}
	}
	
	/**
	 * Resolves the instance from running or history. Then it requires the node to be a call
	 * activity and finds the called definition from the node's flow key. Finally it returns that
	 * definition's approval rows, for child instances of this instance, grouped per child
	 * instance. Each failure along the way returns an immutable empty list.
	 */
	@Override
	public List<List<IBpmTaskApproval>> findCallSubApprovalHis(String procInstanceId, String nodeId) {
		IBpmProcInst instPo = bpmInstRepository.get(procInstanceId);
		if(BeanUtils.isEmpty(instPo)){
            instPo = bpmInstHisRepository.get(procInstanceId);
        }
		if(BeanUtils.isEmpty(instPo)){
            return Collections.emptyList();
        }
		String defId = instPo.getProcDefId();
		IBpmNodeDefine nodeDefine = bpmDefineReader.getNode(defId, nodeId);
		if(BeanUtils.isEmpty(nodeDefine) || !(nodeDefine instanceof CallActivityNodeDefine)){
			return Collections.emptyList();
		}
		CallActivityNodeDefine callSubNodeDefine = (CallActivityNodeDefine)nodeDefine;
		String flowKey = callSubNodeDefine.getFlowKey();
		IBpmDefine bpmDefine = bpmDefineRepository.getCallActByDefKey(flowKey, defId, nodeId, null, false);
		// The BPMN definition ID, not the flow key, is what the approval tables are filtered on
		// below.
		String callBpmnDefId = bpmDefine.getBpmnDefId();
		List<BpmApprovePo> approveList = bpmApproveRepository.findByPinstDefId(procInstanceId, callBpmnDefId);
		List<BpmApprovePo> approveHisList = bpmApproveHisRepository.findHisByPinstDefId(procInstanceId, callBpmnDefId);
		List<List<IBpmTaskApproval>> result = new ArrayList<>();
		if(BeanUtils.isEmpty(approveList) && BeanUtils.isEmpty(approveHisList)){
			return Collections.emptyList();
		}
		// Running groups come first, then history groups. Each buildApproveList call starts fresh,
		// so a group never spans both lists.
		if(BeanUtils.isNotEmpty(approveList)) {
			buildApproveList(result, approveList);
		}
		
		if(BeanUtils.isNotEmpty(approveHisList)) {
			buildApproveList(result, approveHisList);
		}
		
		return result;
	}

	/**
	 * A new group starts whenever the instance ID differs from the previous row's, so only
	 * adjacent rows are grouped. Example: instances [i1, i1, i2, i1] give [[i1, i1], [i2], [i1]].
	 */
	private void buildApproveList(List<List<IBpmTaskApproval>> result, List<BpmApprovePo> approveList) {
		List<IBpmTaskApproval> rs = null;
		String instId = "";
		for(BpmApprovePo po : approveList) {
			if( StringUtil.isEmpty(instId) || !instId.equals(po.getProcInstId()) ) {
				rs = new ArrayList<IBpmTaskApproval>();
				result.add(rs);
			}
			rs.add(po);
			instId = po.getProcInstId();
		}
	}
	
	/**
	 * Linear scan over the batch records; an empty list or a missing task ID means not a sign
	 * approval.
	 */
	private boolean isSignApproval(List<BpmTaskSignPo> taskSignPoList, String taskId) {
		if(BeanUtils.isEmpty(taskSignPoList) || BeanUtils.isEmpty(taskId)) return false;
		
		for(BpmTaskSignPo taskSignPo : taskSignPoList) {
			if(taskId.equals(taskSignPo.getTaskId())) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 保存流程日志数据
	 * 
	 * @param instance 流程实例
	 * @param operType 操作类型
	 */
	private void saveLog(IBpmProcInst instance,BpmOperTypeEnum operType,String curUser){
		//创建实例
        BpmOperLogPo po = BpmOperLogBuilder.build(instance, operType,curUser);
        //保存日志
        BpmUtil.createBpmOperLog(po);
	}

	/**
	 * 获取流程实例审批人信息
	 */
	@Override
	public Map<String, Object> getNodeApprovalMap(String instId, String nodeId) {
		// Both are loaded because the running instance decides which table is queried; when it is
		// absent, the history instance supplies the definition ID.
		BpmInstHisPo instHisPo = bpmInstHisRepository.get(instId);
		BpmInstPo instPo = bpmInstRepository.get(instId);
		Map<String, Object> map = new HashMap<String, Object>();
		List<IBpmTaskApproval> approvalList = null;
		List<IBpmTaskApproval> rsApprovalListTmp = new ArrayList<IBpmTaskApproval>();
		map.put("hasApproval", false);
		IBpmNodeDefine nodeDefine = null;
		String defId = null;
		if(BeanUtils.isEmpty(instPo)){
			defId = instHisPo.getProcDefId();
			nodeDefine = bpmDefineReader.getNode(defId, nodeId);
		}else{
			defId = instPo.getProcDefId();
			nodeDefine = bpmDefineReader.getNode(instPo.getProcDefId(), nodeId);
		}
		
		// Defaults to true, so every matching approval row is collected unless the property turns
		// this off.
		boolean isShowAllOption = Boolean.valueOf(AppUtil.getProperty("bpm.graph.option.show.all", "true"));
		
		// 节点配置了可操作人或可查看人
		boolean isAuditorNull = false;
		// The loop body runs exactly once: isAuditorNull is false on entry, set to true inside,
		// and the next pass breaks. So the first query uses true and the query after the loop uses
		// false.
		while(true) {
			if(isAuditorNull){
				break;
			}
			isAuditorNull = true;// 查询设配置可执行人数据
			if(BeanUtils.isEmpty(instPo)){
				approvalList = this.findHisByInstNodeId(instId, nodeId, isAuditorNull);
			}else{
				approvalList = this.findByInstNodeId(instId, nodeId, isAuditorNull);
			}
			// With show-all on, or on a sign node, rows from both queries accumulate. Otherwise
			// the first non-empty query result is returned at once with hasApproval true.
			if (BeanUtils.isNotEmpty(approvalList) ) {
				if (isShowAllOption) {
					rsApprovalListTmp.addAll(getApprovalList(approvalList,isAuditorNull));
				} else {
					if (nodeDefine instanceof SignNodeDefine) {
						rsApprovalListTmp.addAll(getApprovalList(approvalList,isAuditorNull));
					} else {
						return getApprovalMap(map, approvalList,isAuditorNull);
					}
				}
			}
		}
		
		isAuditorNull = false;
		if(BeanUtils.isEmpty(instPo)){
			approvalList = this.findHisByInstNodeId(instId, nodeId, isAuditorNull);
		}else{
			approvalList = this.findByInstNodeId(instId, nodeId, isAuditorNull);
		}
		if (BeanUtils.isNotEmpty(approvalList) ) {
			if (isShowAllOption) {
				rsApprovalListTmp.addAll(getApprovalList(approvalList,isAuditorNull));
			} else {
				if (nodeDefine instanceof SignNodeDefine) {
					rsApprovalListTmp.addAll(getApprovalList(approvalList,isAuditorNull));
				} else {
					return getApprovalMap(map, approvalList,isAuditorNull);
				}
			}
		}
		// Returns every collected row under data, with hasApproval true.
		if((isShowAllOption||nodeDefine instanceof SignNodeDefine) && BeanUtils.isNotEmpty(rsApprovalListTmp) ){
			//多人会签处理
			map.put("hasApproval", true);
			map.put("data", rsApprovalListTmp);
			return map;
		}
		// No approval rows were found, so the node's configured identities are returned instead.
		// The running side reads them from the definition, and a finished instance reads them from
		// the node history.
		List<BpmIdentity> userList = null;
		if(BeanUtils.isEmpty(instPo)){
			userList = bpmIdentityService.getHisByNode(instId, nodeId);
		}else{
			userList = this.bpmIdentityService.findByDefIdNodeIdData(null, defId, instId, nodeId, true,true);
		}
		
		// 节点未配置可操作人或可查看人
		return getApprovalIdentityMap(map, userList);
	}

	/**
	 * An empty identity list returns the map with hasApproval false and no data key.
	 */
	private Map<String, Object> getApprovalIdentityMap(Map<String, Object> map, List<BpmIdentity> userList) {
		if (BeanUtils.isEmpty(userList)) {
			return map;
		}
		List<Map<String, Object>> list = new ArrayList<>();
		for (BpmIdentity identity : userList) {
			Map<String, Object> identityMap = new HashMap<>();
			identityMap.put("id", identity.getId());
			identityMap.put("name", identity.getName());
			// id关联到userId,则type = employee，否则为 端点身份组类型
			String type = identity.getType().equals("employee")?"employee":identity.getGroupType();
			identityMap.put("type", type);
			list.add(identityMap);
		}
		map.put("data", list);
		return map;
	}
	
	
	private Map<String, Object> getApprovalMap(Map<String, Object> map,List<IBpmTaskApproval> approvalList,boolean isAuditorNull) {
		map.put("hasApproval", true);
		map.put("data", this.getApprovalList(approvalList,isAuditorNull));
		return map;
	}
	
	/**
	 * Returns a new list over the same objects. Parsed executors are attached only for rows from
	 * the isAuditorNull query.
	 */
	private List<IBpmTaskApproval> getApprovalList(List<IBpmTaskApproval> approvalList,boolean isAuditorNull){
		List<IBpmTaskApproval> rsApprovalList = new ArrayList<IBpmTaskApproval>();
		for(IBpmTaskApproval bto : approvalList){
			if (isAuditorNull) {
				List<QualifiedExecutor> list = BpmApprovalUtil.buildQualifiedExecutor(bto.getQualfieds());
				bto.setQualifiedExecutor(list);
			}
			rsApprovalList.add(bto);
		}
		return rsApprovalList!=null?rsApprovalList:approvalList;
	}

	/**
	 * 新增一条自动执行状态的审批意见
	 */
	@Override
	public void create(IBpmTaskApproval approval) {
		// Only the listed fields are copied; the status is always forced to AUTOTASK, whatever the
		// input carries.
		BpmApprovePo po = new BpmApprovePo();
		po.setTaskName(approval.getTaskName());
		po.setTaskKey(approval.getTaskKey());
		po.setProcDefId(approval.getProcDefId());
		po.setProcInstId(approval.getProcInstId());
		po.setSupInstId(approval.getSupInstId());
		po.setCreateTime(approval.getCreateTime());
		po.setCompleteTime(approval.getCompleteTime());
		po.setQualfieds(approval.getQualfieds());
		po.setQualifiedExecutor(approval.getQualifiedExecutor());
		po.setAuditor(approval.getAuditor());
		po.setAuditorName(approval.getAuditorName());
		po.setStatus(NodeStatus.AUTOTASK.getKey());//自动执行
		this.bpmApproveDomain.create(po);
	}

	@Override
	public List<IBpmTaskApproval> findApprovalHisFm(String procInstId, String curUser) {
		// Gathers history across every finished instance that shares the current one's sysAlias
		// and wbdh, then appends the running instance's rows, if any. The FLOW_HISTORY log is
		// written once for the whole call.
		boolean isEnd = false;
		//1、运行中
		IBpmProcInst procInst = bpmInstRepository.get(procInstId);
		if(BeanUtils.isEmpty(procInst)){
			procInst = bpmInstHisRepository.get(procInstId);
			isEnd = true;
		}
		String sysAlias = procInst.getSysAlias();
		String wbdh = procInst.getWbdh();
		List<IBpmTaskApproval> approveList = new ArrayList<>();
		// Each history instance is processed separately, in the order the repository returns them.
		List<BpmInstHisPo> instHisList = bpmInstHisRepository.findBySysWbdh(sysAlias, wbdh);
		for (BpmInstHisPo bpmInstHisPo : instHisList) {
			//历史实例ID
			bpmApproveHisRepository.setForUpdate();
			List<BpmApprovePo> list = bpmApproveHisRepository.queryHistorys(bpmInstHisPo.getId());
			bpmApproveHisRepository.removeForUpdate();
			// 数据合并
			list = mergeNormalApproval(list);
			list = mergeSignApproval(list);
			list = signCallSubApproval(list);
			List<IBpmTaskApproval> hisList = convertSign(list);
			// Example: first row audited by U1 and second row SKIP also by U1 means the second row
			// is removed. A blank auditor on the first row keeps both.
			if(skipFirstNode && hisList.size()>=2){
				IBpmTaskApproval his0 = hisList.get(0);
				IBpmTaskApproval his1 = hisList.get(1);
				if(NodeStatus.SKIP.getKey().equals(his1.getStatus()) && StringUtil.isNotEmpty(his0.getAuditor()) && his0.getAuditor().equals(his1.getAuditor())){
					hisList.remove(1);
				}
			}
			approveList.addAll(hisList);
		}
		// Only a running instance reaches here; its pending row gets the delegation rewrite before
		// the same merge and skip steps as the history rows.
		if(!isEnd){
			//运行中实例
			bpmApproveRepository.setForUpdate();
			List<BpmApprovePo> list = bpmApproveRepository.getByInstId(procInstId);
			bpmApproveRepository.removeForUpdate();
			filterAgent(list);
			// 数据合并
			list = mergeNormalApproval(list);
			list = mergeSignApproval(list);
			list = signCallSubApproval(list);
			List<IBpmTaskApproval> hisList = convertSign(list);
			if(skipFirstNode && hisList.size()>=2){
				IBpmTaskApproval his0 = hisList.get(0);
				IBpmTaskApproval his1 = hisList.get(1);
				if(NodeStatus.SKIP.getKey().equals(his1.getStatus()) && StringUtil.isNotEmpty(his0.getAuditor()) && his0.getAuditor().equals(his1.getAuditor())){
					hisList.remove(1);
				}
			}
			approveList.addAll(hisList);
		}
		saveLog(procInst, BpmOperTypeEnum.FLOW_HISTORY,curUser);
		return approveList;
	}
	
	@Override
	public void updateByVo(ApprovalVo vo){
		// Delegates straight to the domain object; no conversion happens here.
		bpmApproveDomain.updateByVo(vo);
	}
	
}
