/*
 * Keeps the candidate and assignee rows of workflow tasks, each keyed by task, executor and type.
 * addCandidate and addAssign skip executors that already have a stored row, then write all new
 * rows with one inherited createBatch call. updateCandidate first deletes every stored row of the
 * task that the new list did not match, then writes the new rows. delByTask and delByInst load
 * matching rows and delete them one id at a time. The String overload of addCandidate loads the
 * task, then hands it to the task-based overload.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.api.model.identity.BpmIdentity;
import com.lc.ibps.bpmn.api.model.task.IBpmTask;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskAssignDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskAssignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;
import com.lc.ibps.bpmn.utils.PartyUtil;
import com.lc.ibps.org.party.persistence.entity.PartyEntityPo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
  * <pre>
 * 描述：任务候选人 领域模型
 * 
 * </pre>
 */
@Service
public class BpmTaskAssign extends AbstractDomain<String, BpmTaskAssignPo> {
	private static final long serialVersionUID = 3062084675443792101L;
	
	@Resource
	@Lazy
	private BpmTaskAssignDao bpmTaskAssignDao;
	
	@Resource
	@Lazy
	private BpmTaskAssignQueryDao bpmTaskAssignQueryDao;
	
	@Resource
	@Lazy
	private BpmTaskAssignRepository bpmTaskAssignRepository;
	
	
	@Resource
	@Lazy
	private BpmTaskRepository bpmTaskRepository;
	
	public Class<BpmTaskAssignPo> getPoClass() {
		return BpmTaskAssignPo.class;
	}
	
	@Override
	protected IDao<String, BpmTaskAssignPo> getInternalDao() {
		return bpmTaskAssignDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskAssignPo> getInternalQueryDao() {
		return bpmTaskAssignQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	@Override
	protected void init() {
		
	}
	
	/**
	 * 添加候选人
	 * @param task
	 * @param list
	 */
	public void addCandidate(IBpmTask task, List<BpmIdentity> list){
		// A missing task or an empty list returns at once and writes nothing.
		if(BeanUtils.isEmpty(task) || BeanUtils.isEmpty(list)){
			return;
		}
		
		String taskId = task.getId();
		String instId = task.getProcInstId();
		String type = null;
		BpmTaskAssignPo po = null;
		List<BpmTaskAssignPo> creates  = new ArrayList<BpmTaskAssignPo>();
		for(BpmIdentity identity : list){
			// For a "party" identity the group type is stored as the row type, so matching and
			// saving use the group kind; any other identity keeps its own type.
			if("party".equals(identity.getType())){
				type = identity.getGroupType();
			}else{
				type = identity.getType();
			}
			// Duplicates are found by the triple (task, executor, type), so the same executor
			// under another type gets a new row. The lookup only sees saved rows, so an identity
			// listed twice in one call is queued twice.
			po = bpmTaskAssignRepository.getByTaskExeType(taskId, identity.getId(), type);
			if(BeanUtils.isNotEmpty(po)){//如果此人已在待办候选人中，则跳过
				continue;
			}
			BpmTaskAssignPo taskAssign = new BpmTaskAssignPo();
			taskAssign.setTaskId(taskId);
			taskAssign.setProcInstId(instId);
			taskAssign.setType(type);
			taskAssign.setExecutor(identity.getId());
			taskAssign.setExecutorName(identity.getName());
			taskAssign.setAssignType(BpmTaskAssignPo.ASSIGN_TYPE_NORMAL);
			creates.add(taskAssign);
		}
		// The batch insert runs only when at least one identity had no stored row.
		if(BeanUtils.isNotEmpty(creates)){
			this.createBatch(creates);
		}
		
	}
	
	/**
	 * 更新候选人，删除任务中不在本次候选人内的已有记录
	 * @param task
	 * @param list
	 */
	public void updateCandidate(IBpmTask task, List<BpmIdentity> list){
		// An empty list returns here, so this method cannot be used to clear all of a task's
		// candidates.
		if(BeanUtils.isEmpty(task) || BeanUtils.isEmpty(list)){
			return;
		}
		String taskId = task.getId();
		String instId = task.getProcInstId();
		String type = null;
		BpmTaskAssignPo po = null;
		List<BpmTaskAssignPo> creates  = new ArrayList<BpmTaskAssignPo>();
		List<String> notInIds = new ArrayList<String>();
		for(BpmIdentity identity : list){
			if("party".equals(identity.getType())){
				type = identity.getGroupType();
			}else{
				type = identity.getType();
			}
			po = bpmTaskAssignRepository.getByTaskExeType(taskId, identity.getId(), type);
			if(BeanUtils.isNotEmpty(po)){//如果此人已在待办候选人中，则跳过
				// The ids of matched rows form the keep list for the delete below; unmatched
				// identities become new rows.
				notInIds.add(po.getId());
				continue;
			}
			BpmTaskAssignPo taskAssign = new BpmTaskAssignPo();
			taskAssign.setTaskId(taskId);
			taskAssign.setProcInstId(instId);
			taskAssign.setType(type);
			taskAssign.setExecutor(identity.getId());
			taskAssign.setExecutorName(identity.getName());
			taskAssign.setAssignType(BpmTaskAssignPo.ASSIGN_TYPE_NORMAL);
			creates.add(taskAssign);
		}
		// Deletes this task's other records. It runs before the batch create so that the new
		// records, whose ids are not in the keep list, are not removed. If no identity matched an
		// existing record, every existing record is deleted.
		bpmTaskAssignDao.deleteByKey("deleteByNotInIds", b().a("taskId", taskId).a("procInstId", instId).a("notInIds", notInIds).p());
		if(BeanUtils.isNotEmpty(creates)){
			this.createBatch(creates);
		}
	}
	
	/**
	 * 添加分派人
	 * @param task
	 * @param userIds
	 * @param addAssigns
	 */
	public void addAssign(IBpmTask task, String[] userIds, Map<String, List<BpmTaskAssignPo>> addAssigns){
		if(BeanUtils.isEmpty(task) || BeanUtils.isEmpty(userIds)){
			return;
		}
		
		String taskId = task.getId();
		String instId = task.getProcInstId();
		// Every row made here is typed "employee", so the duplicate check only finds rows saved
		// under that type.
		String type = "employee";
		BpmTaskAssignPo po = null;
		List<BpmTaskAssignPo> creates  = new ArrayList<BpmTaskAssignPo>();
		
		// Names for all ids come from one lookup. A user missing from the result keeps a null
		// executor name, but the row is still created.
		Map<String, PartyEntityPo> userMaps = PartyUtil.findByIds(Arrays.asList(userIds));
		for(String userId : userIds){
			po = bpmTaskAssignRepository.getByTaskExeType(taskId, userId, type);
			if(BeanUtils.isNotEmpty(po)){//如果此人已分派过，则跳过
				continue;
			}
			BpmTaskAssignPo taskAssign = new BpmTaskAssignPo();
			taskAssign.setTaskId(taskId);
			taskAssign.setProcInstId(instId);
			taskAssign.setType(type);
			taskAssign.setExecutor(userId);
			// The assign type marks these rows apart from the normal rows that addCandidate and
			// updateCandidate create.
			taskAssign.setAssignType(BpmTaskAssignPo.ASSIGN_TYPE_ASSIGN);
			PartyEntityPo user = userMaps.get(userId);
			if(BeanUtils.isNotEmpty(user)){
				taskAssign.setExecutorName(user.getName());
			}
			creates.add(taskAssign);
		}
		if(BeanUtils.isNotEmpty(creates)){
			this.createBatch(creates);
			// Only rows created in this call are put under taskId, replacing any earlier entry. If
			// every user was skipped, the map is left untouched.
			addAssigns.put(taskId, creates);
		}
		
	}
	
	
	/**
	 * Deletes each row of the task by id, making one delete call per row.
	 */
	public void delByTask(String taskId) {
		
		List<BpmTaskAssignPo> list = bpmTaskAssignRepository.getByTask(taskId);
		for(BpmTaskAssignPo bpmTaskAssignPo : list) {
			this.delete(bpmTaskAssignPo.getId());
		}
		
	}


	/**
	 * Gathers the rows of every instance in the list, then deletes them by id one at a time.
	 */
	public void delByInst(List<String> instList) {
		List<BpmTaskAssignPo> list = bpmTaskAssignRepository.getByInst(instList);
		for(BpmTaskAssignPo bpmTaskAssignPo : list) {
			this.delete(bpmTaskAssignPo.getId());
		}
	}

	/**
	 * Loads the task by id and delegates, so the other overload's empty checks also apply to the
	 * loaded task.
	 */
	public void addCandidate(String taskId, List<BpmIdentity> list){
		IBpmTask bpmTask=bpmTaskRepository.get(taskId);
		this.addCandidate(bpmTask, list);
	}




}
