/*
 * Enriches handled-task records with the state of their process instance, derived from its current
 * task rows. An instance without tasks is marked ended, and its node id and name get a localized
 * "none" text; otherwise distinct node ids and names are joined with commas. buildTrans then
 * merges executors of all current tasks into one TransVo per record, while buildNames writes their
 * names as one comma-joined string. The list entry points fetch repositories and
 * bpm.delegator.visible once and pass them to the per-record overloads, which batch-load
 * assignments and hand-over rows for all task ids at once.
 */
package com.lc.ibps.bpmn.builder;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.FmProcInstStatus;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskHandledPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.org.vo.PartyEntityTransVo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class BpmTaskHandledBuilder {
	/**
	 * 数据构造。
	 * 
	 * @param list
	 */
	public static PartyEntityTransVo buildTrans(List<BpmTaskHandledPo> list,String uid) {
		// Empty input returns a container with no entries.
		PartyEntityTransVo trans=new PartyEntityTransVo();
		
		if (BeanUtils.isEmpty(list)) {
			return trans;
		}
		BpmTaskRepository bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
		BpmTaskAssignRepository bpmTaskAssignRepository =AppUtil.getBean(BpmTaskAssignRepository.class);
		BpmTaskChangeRepository bpmTaskChangeRepository =AppUtil.getBean(BpmTaskChangeRepository.class);
		
		boolean delegatorVisible=AppUtil.getProperty("bpm.delegator.visible",Boolean.class, false);
		
		for (BpmTaskHandledPo po : list) {
			buildTrans(po,uid,trans,bpmTaskRepository,bpmTaskAssignRepository,bpmTaskChangeRepository,delegatorVisible);
		}
		return trans;
	}

	public static void buildTrans(BpmTaskHandledPo handled,String uid,PartyEntityTransVo trans,BpmTaskRepository bpmTaskRepository, BpmTaskAssignRepository bpmTaskAssignRepository, BpmTaskChangeRepository bpmTaskChangeRepository,boolean delegatorVisible) {
		if (BeanUtils.isEmpty(handled)) {
			return;
		}
		// The entry is added before the end check, so an ended instance still has an entry, but
		// without a map.
		PartyEntityTransVo.TransVo transVo=new PartyEntityTransVo.TransVo(handled.getId());
		trans.getTrans().add(transVo);
		
		String procInstId = handled.getProcInstId();
		List<BpmTaskPo> tasks = bpmTaskRepository.findByInstId(procInstId);
		if (BeanUtils.isEmpty(tasks)) {
			handled.setProcInstStatus(FmProcInstStatus.STATUS_END.getKey());
			// The same localized "none" text fills both node id and node name.
			handled.setNodeId(I18nUtil.getMessage("com.lc.ibps.bpmn.task.none"));
			handled.setNodeName(I18nUtil.getMessage("com.lc.ibps.bpmn.task.none"));
			return;
		}
		handled.setProcInstStatus(FmProcInstStatus.STATUS_RUNNING.getKey());
		
		List<String> taskIds=Lists.newArrayList();
		// Linked sets drop duplicates and keep first-seen order: two parallel tasks on node N1
		// give "N1" once; ids and names are deduplicated separately.
		Set<String> nodeIdSet=Sets.newLinkedHashSet();
		Set<String> nodeNameSet=Sets.newLinkedHashSet();
		for(BpmTaskPo task:tasks) {
			taskIds.add(task.getId());
			nodeIdSet.add(task.getNodeId());
			nodeNameSet.add(task.getName());
		}
		handled.setNodeId(StringUtil.joinWith(",", nodeIdSet.toArray()));
		handled.setNodeName(StringUtil.joinWith(",", nodeNameSet.toArray()));
		
		// Both maps are keyed by task id; a task absent from either map is skipped by the
		// null-safe checks below.
		Map<String, List<BpmTaskAssignPo>> assignsMap =bpmTaskAssignRepository.findByTasks(taskIds);
		Map<String, List<Map<String,String>>> usersMap = bpmTaskChangeRepository.findUserByTasks(taskIds, "running");
		
		// One map spans all tasks of the instance, so an executor seen on several tasks appears
		// once, and a hand-over row overwrites an assignment with "employee".
		Map<String,String> transUserMap=Maps.newLinkedHashMapWithExpectedSize(10);
		for(BpmTaskPo task:tasks) {
			//任务指定。
			List<BpmTaskAssignPo> assigns=assignsMap.get(task.getId());
			if(BeanUtils.isNotEmpty(assigns)) {
				for(BpmTaskAssignPo assign:assigns) {
					transUserMap.put(assign.getExecutor(), assign.getType());
				}
			}
			
			//任务移交。
			List<Map<String,String>> lists=usersMap.get(task.getId());
			if(BeanUtils.isNotEmpty(lists)) {
				for(Map<String,String> map:lists) {
					String eid=map.get("id");
					String oid=map.get("oid");
					if(!delegatorVisible) {
						// The "oid" values go to the entry's removeIds; the same id may be added
						// more than once when several tasks share it.
						transVo.getRemoveIds().add(oid);
					}
					transUserMap.put(eid, "employee");
				}
			}
			
		}
		
		// The merged map is attached once, after all tasks are processed.
		transVo.setTransMap(transUserMap);
		
	}

	/**
	 * 数据构造。
	 * 
	 * @param list
	 */
	public static void buildNames(List<BpmTaskHandledPo> list,String uid) {
		if (BeanUtils.isEmpty(list)) {
			return;
		}
		BpmTaskRepository bpmTaskRepository = AppUtil.getBean(BpmTaskRepository.class);
		BpmTaskAssignRepository bpmTaskAssignRepository =AppUtil.getBean(BpmTaskAssignRepository.class);
		BpmTaskChangeRepository bpmTaskChangeRepository =AppUtil.getBean(BpmTaskChangeRepository.class);
		
		boolean delegatorVisible=AppUtil.getProperty("bpm.delegator.visible",Boolean.class, false);
		
		for (BpmTaskHandledPo po : list) {
			buildNames(po,uid,bpmTaskRepository,bpmTaskAssignRepository,bpmTaskChangeRepository,delegatorVisible);
		}
	}

	public static void buildNames(BpmTaskHandledPo handled,String uid,BpmTaskRepository bpmTaskRepository, BpmTaskAssignRepository bpmTaskAssignRepository, BpmTaskChangeRepository bpmTaskChangeRepository,boolean delegatorVisible) {
		if (BeanUtils.isEmpty(handled)) {
			return;
		}
		
		String procInstId = handled.getProcInstId();
		List<BpmTaskPo> tasks = bpmTaskRepository.findByInstId(procInstId);
		if (BeanUtils.isEmpty(tasks)) {
			handled.setProcInstStatus(FmProcInstStatus.STATUS_END.getKey());
			handled.setNodeId(I18nUtil.getMessage("com.lc.ibps.bpmn.task.none"));
			handled.setNodeName(I18nUtil.getMessage("com.lc.ibps.bpmn.task.none"));
			return;
		}
		handled.setProcInstStatus(FmProcInstStatus.STATUS_RUNNING.getKey());
		
		List<String> taskIds=Lists.newArrayList();
		Set<String> nodeIdSet=Sets.newLinkedHashSet();
		Set<String> nodeNameSet=Sets.newLinkedHashSet();
		for(BpmTaskPo task:tasks) {
			taskIds.add(task.getId());
			nodeIdSet.add(task.getNodeId());
			nodeNameSet.add(task.getName());
		}
		handled.setNodeId(StringUtil.joinWith(",", nodeIdSet.toArray()));
		handled.setNodeName(StringUtil.joinWith(",", nodeNameSet.toArray()));
		
		Map<String, List<BpmTaskAssignPo>> assignsMap =bpmTaskAssignRepository.findByTasks(taskIds);
		Map<String, List<Map<String,String>>> usersMap = bpmTaskChangeRepository.findUserByTasks(taskIds, "running");
		// Ids to hide are collected across all tasks and applied only after the merge.
		List<String> removeIds=new ArrayList<String>();
		Map<String,String> transUserMap=Maps.newLinkedHashMapWithExpectedSize(10);
		for(BpmTaskPo task:tasks) {
			//任务指定。
			List<BpmTaskAssignPo> assigns=assignsMap.get(task.getId());
			if(BeanUtils.isNotEmpty(assigns)) {
				for(BpmTaskAssignPo assign:assigns) {
					transUserMap.put(assign.getExecutor(), assign.getExecutorName());
				}
			}
			
			//任务移交。
			List<Map<String,String>> lists=usersMap.get(task.getId());
			if(BeanUtils.isNotEmpty(lists)) {
				for(Map<String,String> map:lists) {
					String eid=map.get("id");
					String oid=map.get("oid");
					if(!delegatorVisible) {
						removeIds.add(oid);
					}
					transUserMap.put(eid, map.get("name"));
				}
			}
			
		}
		// Removal after merging drops a name even if that id came from another task's assignment.
		if(BeanUtils.isNotEmpty(removeIds)) {
			for(String removeId:removeIds) {
				transUserMap.remove(removeId);
			}
		}
		
		// Remaining names are joined with commas in insertion order.
		handled.setExecutorNames(StringUtil.joinWith(",", Optional.ofNullable(transUserMap.values()).orElse(new ArrayList<String>()).toArray()));
	}
}
