/*
 * Keeps the records of a task being handed from an owner to other people: one change row plus its
 * child assign rows, each moving through the statuses running, finish and cancel. assign creates
 * one running change per owner with one running assign per agent, and shift lets an assignee pass
 * the task on, finishing their own assign and pointing the new change's parentId at the change
 * they received it from, so hand-overs form a chain. unshift walks that chain through finished
 * assigns and cancels every change and assign on it, while completeChange and cancelChanges close
 * the running changes of a task or of process instances and cancel their still-running assigns.
 * Change rows are written through this domain and assign rows through the injected
 * BpmTaskChangeAssign domain; lookups of running rows are bracketed by setForUpdate and
 * removeForUpdate on the repository.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.constant.BpmOperTypeEnum;
import com.lc.ibps.bpmn.api.model.delegate.BpmDelegateTask;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.builder.BpmOperLogBuilder;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskChangeAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.BpmChangeUtil;
import com.lc.ibps.bpmn.utils.BpmUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 映射表[Domain]Domain对象：流程任务转办/挂起/委派 处理人交接记录映射表对象管理
 */
@Service
public class BpmTaskChange extends AbstractDomain<String, BpmTaskChangePo> {

	private static final long serialVersionUID = -1001087364797764974L;

	/**
	 * TaskChange持久层[Default]对象
	 */
	@Resource
	@Lazy
	private BpmTaskChangeDao bpmTaskChangeDao;
	
	@Resource
	@Lazy
	private BpmTaskChangeQueryDao bpmTaskChangeQueryDao;
	
	@Resource
	@Lazy
	private BpmTaskChangeRepository bpmTaskChangeRepository;
	
	@Resource
	@Lazy
	private BpmTaskRepository bpmTaskRepository;
	
	@Resource
	@Lazy
	private BpmTaskChangeAssignRepository bpmTaskChangeAssignRepository;
	
	/**
	 * Writes assign rows (create, update, updateBatch, deleteByMainId); the assign repository
	 * above is used here only to read them.
	 */
	@Resource
	@Lazy
	private BpmTaskChangeAssign bpmTaskChangeAssign;
	
	@Override
	protected void init() {
		
	}
	
	@Override
	public Class<BpmTaskChangePo> getPoClass() {
		return BpmTaskChangePo.class;
	}
	
	@Override
	protected IQueryDao<String, BpmTaskChangePo> getInternalQueryDao() {
		return bpmTaskChangeQueryDao;
	}
	
	@Override
	protected IDao<String, BpmTaskChangePo> getInternalDao() {
		return bpmTaskChangeDao;
	}

	@Override
	public String getInternalCacheName() {
		// The same cache name is returned by BpmTaskReminder.
		return "ibps.bpm.running";
	}

	@Override
	protected Function<String, BpmTaskChangePo> getInternalFunctionGet() {
		// The loader is registered through setFunctionGet as well as returned, and it uses
		// loadCascade so the loaded change comes with its assign rows.
		Function<String, BpmTaskChangePo> functionGet = new Function<String, BpmTaskChangePo>() {
			@Override
			public BpmTaskChangePo apply(String t) {
				//任务移交信息要缓存，加载需要级联加载
				return bpmTaskChangeRepository.loadCascade(t);
			}
		};
		this.setFunctionGet(functionGet);
		return functionGet;
	}
	
	/**
	 * Order matters: completeChangeAssignByExecutorId copies the caller's received change id into
	 * data.parentId, so it must run before saveCascade writes data; otherwise the new change is
	 * stored without a parent and revoking the upstream change could not reach it.
	 */
	public void shift(BpmTaskChangePo data, String userId) {
		//判断当前用户是否有权限完成移交
		BpmChangeUtil.isHaveShiftRights(data, userId);
		//设置任务变更的完成情况
		completeChangeAssignByExecutorId(data, userId);
		saveCascade(data);
		//记录操作流水
		saveLog(data, BpmOperTypeEnum.SHFIT, userId);
		//发布事件，移除待办
		BpmUtil.publishTaskPenddingRemoveEventByTaskId(data.getTaskId());
	}
	
	public void unshift(BpmTaskChangePo data, String userId) {
		//撤销转办
		revokeTaskChange(data);
		//记录操作流水
		saveLog(data, BpmOperTypeEnum.REVOKE, userId);
		//发布事件，移除待办
		BpmUtil.publishTaskPenddingRemoveEventByTaskId(data.getTaskId());
	}
	
	/**
	 * 撤销转办
	 */
	private void revokeTaskChange(BpmTaskChangePo data) {
		// The assigns are loaded by the change id and, together with those of every descendant
		// change, are marked cancel and written in one batch at the end.
		List<BpmTaskChangeAssignPo> assigns = bpmTaskChangeAssignRepository.findByMainId(data.getId());
		List<BpmTaskChangeAssignPo> updateAssignPos = new ArrayList<>();
		List<BpmTaskChangePo> updatePos = new ArrayList<>();
		// Only finished assigns are followed, because an assign is set to finish when its executor
		// shifts the task onward, which is what creates a child change.
		for (BpmTaskChangeAssignPo bpmTaskChangeAssignPo : assigns) {
			//已完成的分配可能存在下级转办
			if(bpmTaskChangeAssignPo.getAssignStatus().equals("finish")) {
				//递归进行撤销
				revokeTaskChangeAssign(bpmTaskChangeAssignPo, updatePos, updateAssignPos, bpmTaskChangeAssignPo.getTaskChangeId());
			} 
		}
		
		// Descendant rows are queued first by the recursion and this change's own rows last; all
		// of them receive the same status below.
		updateAssignPos.addAll(assigns);
		updatePos.add(data);
		
		for (BpmTaskChangeAssignPo assignPo : updateAssignPos) {
			assignPo.setAssignStatus("cancel");
		}
		
		// One timestamp is shared, so every change cancelled by this revoke carries the same
		// cancelTime.
		Date date = new Date();
		for (BpmTaskChangePo changePo : updatePos) {
			changePo.setStatus("cancel");
			changePo.setCancelTime(date);
		}
		
		updateBatch(updatePos);
		bpmTaskChangeAssign.updateBatch(updateAssignPos);
	}
	
	/**
	 * 递归撤销下级的转办关系
	 * @param assign	BpmTaskChangeAssignPo
	 * @param updatePos
	 * @param updateAssignPos
	 * @param id
	 */
	private void revokeTaskChangeAssign(BpmTaskChangeAssignPo assign, List<BpmTaskChangePo> updatePos, List<BpmTaskChangeAssignPo> updateAssignPos, String id) {
		// A child change is one the assign's executor created while holding this assign: owner
		// equals the executor, status is still running, and parentId equals the id passed in.
		// Example: A hands the task to B as change C1 with assign a1 for B; B shifts to C as
		// change C2 with parentId C1, which marks a1 finish. Revoking C1 sees a1 finished, queries
		// owner B, running, parent C1, finds C2, recurses into C2's finished assigns, then queues
		// C2 and its assigns.
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.addFilterWithRealValue("OWNER_ID_", assign.getExecutor(), assign.getExecutor(), QueryOP.EQUAL);
		queryFilter.addFilterWithRealValue("STATUS_",  "running", "running", QueryOP.EQUAL);
		queryFilter.addFilterWithRealValue("PARENT_ID_",  id, id , QueryOP.EQUAL);
		List<BpmTaskChangePo> bpmTaskChangePos = bpmTaskChangeRepository.query(queryFilter);
		
		if(BeanUtils.isNotEmpty(bpmTaskChangePos)) {
			// Only the first matching child change is followed; any further match stays running.
			BpmTaskChangePo bpmTaskChangePo = bpmTaskChangePos.get(0);
			List<BpmTaskChangeAssignPo> assigns = bpmTaskChangeAssignRepository.findByMainId(bpmTaskChangePo.getId());
			for (BpmTaskChangeAssignPo bpmTaskChangeAssignPo : assigns) {
				//已完成的分配可能存在下级转办
				if(bpmTaskChangeAssignPo.getAssignStatus().equals("finish")) {
					//递归进行撤销
					revokeTaskChangeAssign(bpmTaskChangeAssignPo, updatePos, updateAssignPos, bpmTaskChangeAssignPo.getTaskChangeId());
				}  
			}
			updatePos.add(bpmTaskChangePo);
			updateAssignPos.addAll(assigns);
		}
	}
	
	/**
	 * The log entry is built from the task the change refers to, looked up by its task id.
	 */
	private void saveLog(BpmTaskChangePo data, BpmOperTypeEnum operType, String curUser) {
		IBpmTask bpmTask = bpmTaskRepository.get(data.getTaskId());
		BpmOperLogPo po = BpmOperLogBuilder.build(bpmTask, operType, curUser);
		BpmUtil.createBpmOperLog(po);
	}
	
	/**
	 * <pre> 
	 * 级联保存任务变更及其下的分配记录
	 * </pre>
	 * @param data 任务变更对象
	 */
	public void saveCascade(BpmTaskChangePo data) {
		
		// The id is read only after save, so the assign rows below are linked to the id the record
		// has once saved.
		this.save(data);

		//如果是编辑的话，那么需要删除下级的分配记录
		if(data.isDelBeforeSave() && StringUtil.isNotBlank(data.getId())){
			bpmTaskChangeAssign.deleteByMainId(data.getId());
		}
		
		//BpmTaskChangePo-BpmTaskChangeAssignPo
		if(BeanUtils.isNotEmpty(data.getBpmTaskChangeAssignPoList())){
			for (BpmTaskChangeAssignPo bpmTaskChangeAssignPo : data.getBpmTaskChangeAssignPoList()) {
				// Each assign is forced to running and tied to this change, whatever status the
				// caller put on it.
				bpmTaskChangeAssignPo.setTaskChangeId(data.getId());
				bpmTaskChangeAssignPo.setAssignStatus("running");
				bpmTaskChangeAssign.create(bpmTaskChangeAssignPo);
			}
		}
	}
	
	/**
	 * <pre> 
	 * 描述：多记录级联删除记录
	 * </pre>
	 * 
	 * @param ids
	 */
	public void deleteByIdsCascade(String[] ids) {
		// Assign rows are deleted for every id before the change rows themselves.
		for(String id:ids){
			bpmTaskChangeAssign.deleteByMainId(id);
		}
		deleteByIds(ids);
	}
	
	/**
	 * 任务分配
	 * @param delegateTask
	 * @param agentIdentityMap
	 */
	public void assign(BpmDelegateTask delegateTask, Map<String, List<BpmIdentity>> agentIdentityMap){
		// The delegate task is mapped to the stored task through its related-task id, and that
		// task supplies the fields copied into each change.
		if(BeanUtils.isEmpty(agentIdentityMap)) {
			return;
		}
		BpmTaskPo bpmTask = bpmTaskRepository.getByRelateTask(delegateTask.getId());
		assign(bpmTask, agentIdentityMap);
	}
	
	/**
	 * 任务分配
	 * @param bpmTask
	 * @param agentIdentityMap
	 */
	public void assign(BpmTaskPo bpmTask, Map<String, List<BpmIdentity>> agentIdentityMap){
		if(BeanUtils.isEmpty(agentIdentityMap)) {
			return;
		}
		
		// Each key is an owner id and its value the agents taking over. Example: {u1: [i1, i2],
		// u2: []} saves one change owned by u1 with two running assigns, executors i1 and i2; u2
		// is skipped because its list is empty.
		Set<Map.Entry<String, List<BpmIdentity>>> entrySet = agentIdentityMap.entrySet();
		for(Map.Entry<String, List<BpmIdentity>> entry: entrySet) {
			List<BpmIdentity> agentIdentityList = entry.getValue();
			if(BeanUtils.isEmpty(agentIdentityList)) {
				continue;
			}
			BpmTaskChangePo bpmTaskChangePo = new BpmTaskChangePo();
			bpmTaskChangePo.setOwnerId(entry.getKey());
			// Changes made here use the type "assignee" and a fixed comment, unlike changes passed
			// in to shift.
			bpmTaskChangePo.setChangeType("assignee");
			bpmTaskChangePo.setStatus("running");
			bpmTaskChangePo.setTaskId(bpmTask.getId());
			bpmTaskChangePo.setTaskName(bpmTask.getName());
			bpmTaskChangePo.setTaskSubject(bpmTask.getSubject());
			bpmTaskChangePo.setNodeId(bpmTask.getNodeId());
			bpmTaskChangePo.setProcInstId(bpmTask.getProcInstId());
			bpmTaskChangePo.setCreateTime(new Date());
			bpmTaskChangePo.setComment("默认代理描述");
			List<BpmTaskChangeAssignPo> agentAssignList = new ArrayList<>();
			for (BpmIdentity identity : agentIdentityList) {
				BpmTaskChangeAssignPo bpmTaskChangeAssignPo = new BpmTaskChangeAssignPo();
				bpmTaskChangeAssignPo.setType(identity.getType());
				bpmTaskChangeAssignPo.setExecutor(identity.getId());
				agentAssignList.add(bpmTaskChangeAssignPo);
			}
			bpmTaskChangePo.setBpmTaskChangeAssignPoList(agentAssignList);
			this.saveCascade(bpmTaskChangePo);
		}
	}
	
	

	/**
	 * 完成任务代理
	 * @param delegateTask
	 * @param uid
	 */
	public void complete(BpmDelegateTask delegateTask, String uid) {
		// An empty delegate task does nothing; otherwise its id is used as the task id to look up
		// running changes.
		if(BeanUtils.isEmpty(delegateTask)) {
			return;
		}
		this.completeChange(delegateTask.getId(), uid);
	}
	
	/**
	 * 完成任务代理
	 * @param taskId
	 * @param uid
	 */
	public void completeChange(String taskId, String uid) {
		// Only the lookup of running changes runs in for-update mode; the mode is cleared before
		// any row is written.
		bpmTaskChangeRepository.setForUpdate();
		List<BpmTaskChangePo> list = bpmTaskChangeRepository.findByTask(taskId, "running");
		bpmTaskChangeRepository.removeForUpdate();
		List<String> taskChangeIds = new ArrayList<>();
		// Each running change is finished on its own through completeChangePo, with the same user
		// recorded as executor.
		for (BpmTaskChangePo po : list) {

			completeChangePo(po, uid);

			taskChangeIds.add(po.getId());
		}
		
		// With no running change on the task there are no assigns to cancel and no query is made.
		if(BeanUtils.isEmpty(taskChangeIds)) {
			return;
		}
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.setPage(null);
		// Assigns still running under the changes just finished are cancelled in one batch;
		// finished assigns keep their status.
		queryFilter.addFilterWithRealValue("TASK_CHANGE_ID_", taskChangeIds, taskChangeIds, QueryOP.IN);
		queryFilter.addFilterWithRealValue("ASSIGN_STATUS_", "running", "running", QueryOP.EQUAL);
		List<BpmTaskChangeAssignPo> assigns = bpmTaskChangeAssignRepository.query(queryFilter);

		if (BeanUtils.isNotEmpty(assigns)) {
			for (BpmTaskChangeAssignPo assignPo : assigns) {
				assignPo.setAssignStatus("cancel");

			}
			bpmTaskChangeAssign.updateBatch(assigns);
		}
	}
	
	/**
	 * 取消流程转办/委托/挂起
	 * @param instIds
	 * @param uid
	 */
	public void cancelChangeByInstIds(List<String> instIds, String uid) {
		// Changes of all given instances are read in for-update mode and handed to cancelChanges,
		// which skips any not running.
		bpmTaskChangeRepository.setForUpdate();
		List<BpmTaskChangePo> list = bpmTaskChangeRepository.findByInst(instIds);
		bpmTaskChangeRepository.removeForUpdate();
		this.cancelChanges(list, uid);
	}
	
	/**
	 * * 取消转办/委托/挂起
	 * @param list
	 * @param uid
	 */
	public void cancelChanges(List<BpmTaskChangePo> list, String uid) {
		if(BeanUtils.isEmpty(list)) {
			return;
		}
		
		List<BpmTaskChangePo> taskChanges = new ArrayList<>();
		List<String> taskChangeIds = new ArrayList<>();
		for (BpmTaskChangePo po : list) {
			// Only records whose status equals running, in any letter case, are cancelled; others
			// are left as they are. Unlike revoke, the time goes into completeTime and the
			// cancelling user into executorId.
			if("running".equalsIgnoreCase(po.getStatus())){
				po.setExecutorId(uid);
				po.setCompleteTime(new Date());
				po.setStatus("cancel");
				taskChanges.add(po);
				taskChangeIds.add(po.getId());
			}
 		}
		
		// If no record was running, nothing is written and no assign query is made.
		if(BeanUtils.isEmpty(taskChanges)) {
			return;
		}
		updateBatch(taskChanges);
		
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.addFilterWithRealValue("TASK_CHANGE_ID_", taskChangeIds, taskChangeIds, QueryOP.IN);
		queryFilter.addFilterWithRealValue("ASSIGN_STATUS_", "running", "running", QueryOP.EQUAL);
		queryFilter.setPage(null);
		List<BpmTaskChangeAssignPo> assigns = bpmTaskChangeAssignRepository.query(queryFilter);

		if(BeanUtils.isNotEmpty(assigns)) {
			for (BpmTaskChangeAssignPo assignPo : assigns) {
				assignPo.setAssignStatus("cancel");
				
			}
			bpmTaskChangeAssign.updateBatch(assigns);
		}
	}
	
	/**
	 * 根据任务和人员设置完成状态
	 * @param data
	 * @param userId
	 */
	public void completeChangeAssignByExecutorId(BpmTaskChangePo data, String userId) {
		bpmTaskChangeAssignRepository.setForUpdate();
		// The assign is found by task id, user and running status, not by change id, so it is the
		// assign through which this user currently holds the task.
		BpmTaskChangeAssignPo assign = bpmTaskChangeAssignRepository.getTaskChangeAssignByTaskIdExecutorStatus(data.getTaskId(), userId, "running");
		bpmTaskChangeAssignRepository.removeForUpdate();
		
		// With no running assign for the user, data keeps its parentId and nothing is updated.
		if (BeanUtils.isNotEmpty(assign)) {
			data.setParentId(assign.getTaskChangeId());
			assign.setAssignStatus("finish");
			bpmTaskChangeAssign.update(assign);
		}
	}
	
	
	/**
	 * Sets executor, completion time and finish status on the given record and writes it at once.
	 */
	public void completeChangePo(BpmTaskChangePo po, String userId){
		po.setExecutorId(userId);
		po.setCompleteTime(new Date());
		po.setStatus("finish");
		update(po);
	}

	/**
	 * 根据流程实例ID进行数据删除
	 * @param instList
	 */
	public void delByInst(List<String> instList) {
		if(BeanUtils.isEmpty(instList))
			return;

		// Each change's assign rows are deleted before the change itself; empty input or no
		// matching change does nothing.
		List<BpmTaskChangePo> rs = bpmTaskChangeRepository.findByInst(instList);
		if(BeanUtils.isEmpty(rs)){
			return;
		}
		for(BpmTaskChangePo bpmTaskChangePo : rs){
			bpmTaskChangeAssign.deleteByMainId(bpmTaskChangePo.getId());
			delete(bpmTaskChangePo.getId());
		}
	}
}
