/*
 * Enriches pending task records for display by gathering, per task, the assigned executors and the
 * users of running hand-over rows, then adjusting the task's status and hand-over flag. buildTrans
 * puts these executors into one TransVo per task inside a shared PartyEntityTransVo; buildNames
 * writes their names straight into the task as a comma-joined owner string and flags the user's
 * latest task from Redis. Both paths fetch repositories and settings through AppUtil for every
 * task, read the process and node definitions, and throw when the node is missing. hasShfit
 * decides whether the node's buttons include the "delegate" alias.
 */
package com.lc.ibps.bpmn.builder;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.bpmn.api.constant.NodeType;
import com.lc.ibps.bpmn.api.constant.TaskType;
import com.lc.ibps.bpmn.api.define.IBpmDefineReader;
import com.lc.ibps.bpmn.api.model.define.BpmDefineAttributes;
import com.lc.ibps.bpmn.api.model.define.IBpmProcDefine;
import com.lc.ibps.bpmn.api.model.define.IBpmProcExtendDefine;
import com.lc.ibps.bpmn.api.model.define.NodeAttributes;
import com.lc.ibps.bpmn.api.model.node.Button;
import com.lc.ibps.bpmn.api.model.node.IBpmNodeDefine;
import com.lc.ibps.bpmn.helper.BpmButtonConfig;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.org.vo.PartyEntityTransVo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.springframework.data.redis.core.RedisTemplate;

/**
 * 任务构造器。
 */
public class BpmTaskBuilder {
	/**
	 * 构造任务人员取值。
	 * @param list
	 * @param uid
	 * @return PartyEntityTransVo
	 */
	public static PartyEntityTransVo buildTrans(List<BpmTaskPo> list,String uid) {
		// The container gets one TransVo per non-empty task, in list order; an empty list returns
		// it with no entries.
		PartyEntityTransVo trans=new PartyEntityTransVo();
		if(BeanUtils.isEmpty(list)) {
			return trans;
		}

		for(BpmTaskPo po:list) {
			buildTrans(po,uid,trans);
		}
		return trans;
	}
	
	private static void buildTrans(BpmTaskPo task,String uid,PartyEntityTransVo trans) {
		if(BeanUtils.isEmpty(task)) {
			return;
		}
		// The entry is registered before it is filled; its executor map is attached only after
		// both lookups finish.
		PartyEntityTransVo.TransVo transVo=new PartyEntityTransVo.TransVo(task.getId());
		trans.getTrans().add(transVo);
		
		// Insertion order is kept, assignees first and then hand-over users; a repeated executor
		// id is overwritten, so someone both assigned and in a hand-over row ends with the value
		// "employee".
		Map<String,String> transUserMap=new LinkedHashMap<String,String>();
		
		//任务指定。
		BpmTaskAssignRepository bpmTaskAssignRepository =AppUtil.getBean(BpmTaskAssignRepository.class);
		List<BpmTaskAssignPo> assigns=bpmTaskAssignRepository.getByTask(task.getId());
		if(BeanUtils.isNotEmpty(assigns)) {
			for(BpmTaskAssignPo assign:assigns) {
				transUserMap.put(assign.getExecutor(), assign.getType());
			}
		}
		
		boolean isShfit=false;
		//任务移交。
		BpmTaskChangeRepository bpmTaskChangeRepository =AppUtil.getBean(BpmTaskChangeRepository.class);
		// Each row supplies an "id" that is added to the map and an "oid" that may be listed for
		// removal.
		List<Map<String,String>> lists= bpmTaskChangeRepository.findUserByTask(task.getId(), "running");
		boolean delegatorVisible=AppUtil.getProperty("bpm.delegator.visible",Boolean.class, false);
		if(BeanUtils.isNotEmpty(lists)) {
			for(Map<String,String> map:lists) {
				String eid=map.get("id");
				String oid=map.get("oid");
				// With bpm.delegator.visible unset or false, the "oid" is only recorded in the
				// entry's removeIds here; unlike buildNames, it is not removed from the map.
				if(!delegatorVisible) {
					transVo.getRemoveIds().add(oid);
				}
				transUserMap.put(eid, "employee");
				// uid must be non-null whenever rows exist, or this comparison throws.
				if(uid.equals(eid)) {
					isShfit=true;
				}
			}
		}
		transVo.setTransMap(transUserMap);
		String delegatorType=AppUtil.getProperty("bpm.delegator.type","all");
		// Only when bpm.delegator.type is "single" (any case) is a task not handed to uid reset to
		// NORMAL; the default "all" keeps its status.
		if("single".equalsIgnoreCase(delegatorType) && !isShfit){
			task.setStatus(TaskType.NORMAL.name());
		}
			
		IBpmDefineReader bpmDefineReader=AppUtil.getBean(IBpmDefineReader.class);
		@SuppressWarnings("rawtypes")
		IBpmProcDefine<IBpmProcExtendDefine> bpmProcDefine = bpmDefineReader.getBpmProcDefine(task.getProcDefId());
		IBpmNodeDefine bpmNodeDef = bpmDefineReader.getNode(task.getProcDefId(), task.getNodeId());
		// bpmProcDefine must be non-null here, since its name goes into the error message for the
		// missing node.
		if (BeanUtils.isEmpty(bpmNodeDef)) {
			throw new BaseException(StateEnum.ERROR_BPMN_NODE_NOT_EXISTED.getCode(),
					String.format(StateEnum.ERROR_BPMN_NODE_NOT_EXISTED.getText(), bpmProcDefine.getProcDefineName(),
					        task.getNodeId()),
						bpmProcDefine.getProcDefineName(), task.getNodeId());
		}
		
		//不能移交
		IBpmProcExtendDefine ext=bpmProcDefine.getBpmProcExtendDefine();
		BpmDefineAttributes extAttr=ext.getExtendAttributes();
		// allowShfit is never set to "Y" here; it keeps its incoming value only when the
		// definition allows hand-over, uid is not a hand-over user and the node has a delegate
		// button.
		if(BeanUtils.isNotEmpty(extAttr) && extAttr.isAllowTransTo()){
			if(isShfit){
				task.setAllowShfit("N");
			}
			if(!hasShfit(bpmNodeDef)){
				task.setAllowShfit("N");
			}
		}else{
			task.setAllowShfit("N");
		}
		
	}
	
	/**
	 * 构造任务名称。
	 * @param list
	 * @param uid
	 * @param redisTemplate
	 */
	@SuppressWarnings("unchecked")
	public static void buildNames(List<BpmTaskPo> list,String uid,RedisTemplate<String, Serializable> redisTemplate) {
		if(BeanUtils.isEmpty(list)) {
			return ;
		}
		for(BpmTaskPo po:list) {
			buildNames(po,uid,redisTemplate);
		}
	}
	
	private static void buildNames(BpmTaskPo task,String uid,RedisTemplate<String, Serializable> redisTemplate) {
		if(BeanUtils.isEmpty(task)) {
			return;
		}
		// The Redis value under KEY_LATEST plus uid is compared to the task id by its string form;
		// a missing key marks the task "N".
		Serializable taskId=redisTemplate.opsForValue().get(StringUtil.build(BpmTaskRepository.KEY_LATEST, uid));
		if(BeanUtils.isNotEmpty(taskId) && task.getId().equals(taskId.toString())) {
			task.setLatest("Y");
		}else {
			task.setLatest("N");
		}
		// A blank overdue flag defaults to "N" so the field always holds a value.
		if(StringUtil.isBlank(task.getBeOverdue())){
			task.setBeOverdue("N");
		}
		
		List<String> removeIds=new ArrayList<String>();
		Map<String,String> transUserMap=new LinkedHashMap<String,String>();
		
		//任务指定。
		BpmTaskAssignRepository bpmTaskAssignRepository =AppUtil.getBean(BpmTaskAssignRepository.class);
		List<BpmTaskAssignPo> assigns=bpmTaskAssignRepository.getByTask(task.getId());
		if(BeanUtils.isNotEmpty(assigns)) {
			for(BpmTaskAssignPo assign:assigns) {
				// Here the map values are display names rather than assignment types.
				transUserMap.put(assign.getExecutor(), assign.getExecutorName());
			}
		}
		
		boolean isShfit=false;
		//任务移交。
		BpmTaskChangeRepository bpmTaskChangeRepository =AppUtil.getBean(BpmTaskChangeRepository.class);
		List<Map<String,String>> lists= bpmTaskChangeRepository.findUserByTask(task.getId(), "running");
		boolean delegatorVisible=AppUtil.getProperty("bpm.delegator.visible",Boolean.class, false);
		if(BeanUtils.isNotEmpty(lists)) {
			for(Map<String,String> map:lists) {
				String eid=map.get("id");
				String oid=map.get("oid");
				if(!delegatorVisible) {
					removeIds.add(oid);
				}
				transUserMap.put(eid, map.get("name"));
				if(uid.equals(eid)) {
					isShfit=true;
				}
			}
		}
		
		// Removal happens after every row is collected, so an assignee whose id appears as an
		// "oid" loses his name: assignees A and B with a row oid A, id C give names of B and C.
		if(BeanUtils.isNotEmpty(removeIds)) {
			for(String removeId:removeIds) {
				transUserMap.remove(removeId);
			}
		}
		
		// Names are joined with commas in map insertion order.
		task.setOwnerName(StringUtil.joinWith(",", Optional.ofNullable(transUserMap.values()).orElse(new ArrayList<String>()).toArray()));
		
		String delegatorType=AppUtil.getProperty("bpm.delegator.type","all");
		if("single".equalsIgnoreCase(delegatorType) && !isShfit){
			task.setStatus(TaskType.NORMAL.name());
		}
			
		IBpmDefineReader bpmDefineReader=AppUtil.getBean(IBpmDefineReader.class);
		@SuppressWarnings("rawtypes")
		IBpmProcDefine<IBpmProcExtendDefine> bpmProcDefine = bpmDefineReader.getBpmProcDefine(task.getProcDefId());
		IBpmNodeDefine bpmNodeDef = bpmDefineReader.getNode(task.getProcDefId(), task.getNodeId());
		if (BeanUtils.isEmpty(bpmNodeDef)) {
			throw new BaseException(StateEnum.ERROR_BPMN_NODE_NOT_EXISTED.getCode(),
					String.format(StateEnum.ERROR_BPMN_NODE_NOT_EXISTED.getText(), bpmProcDefine.getProcDefineName(),
					        task.getNodeId()),
					bpmProcDefine.getProcDefineName(), task.getNodeId());
		}
		
		//不能移交
		IBpmProcExtendDefine ext=bpmProcDefine.getBpmProcExtendDefine();
		BpmDefineAttributes extAttr=ext.getExtendAttributes();
		if(BeanUtils.isNotEmpty(extAttr) && extAttr.isAllowTransTo()){
			if(isShfit){
				task.setAllowShfit("N");
			}
			if(!hasShfit(bpmNodeDef)){
				task.setAllowShfit("N");
			}
		}else{
			task.setAllowShfit("N");
		}
		
	}
	
	/**
	 * 判断是否有移交按钮。
	 * 
	 * @param nodeDef
	 * @return
	 */
	private static boolean hasShfit(IBpmNodeDefine nodeDef){
		List<Button> buttons=null;
		NodeAttributes nodeAttributes=nodeDef.getLocalProperties();
		//是否本地节点数据
		if(BeanUtils.isNotEmpty(nodeAttributes) && nodeAttributes.isButtonInitialized()){
			 buttons=nodeDef.getButtonList();
		}else{
			//是本地的话就标记初始化
			if(BeanUtils.isNotEmpty(nodeAttributes)){
				// This mutates the shared node definition, so later calls on the same node read
				// its own button list instead of the defaults.
				nodeDef.getLocalProperties().setButtonInitialized(true);
			}
			buttons=BpmButtonConfig.getButtons(NodeType.get(nodeDef.getType().getKey()),true,true);//默认取默认按钮
		}
		// An empty button list means no delegate button, so hand-over is disallowed.
		if(BeanUtils.isEmpty(buttons)){
			return false;
		}
		for(Button button:buttons){
			// Only the exact alias "delegate" counts as a hand-over button.
			if("delegate".equals(button.getAlias())){
				return true;
			}
		}
		return false;
	}
	
}
