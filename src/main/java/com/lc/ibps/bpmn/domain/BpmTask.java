/*
 * Domain service for to-do tasks. It pairs task deletes with deletes of their candidate rows
 * through BpmTaskAssign, and runs bulk updates for locking, suspension and overdue marking through
 * named DAO statements. The relate-task and node delete paths remove each task's candidates before
 * the task. delByInst issues one statement for task rows and does not call BpmTaskAssign.
 * Parameters reach each statement either as a map or as the po itself.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;
import com.lc.ibps.bpmn.repository.BpmTaskRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：待办任务 领域模型
 * </pre>
 */
@Service
public class BpmTask extends AbstractDomain<String, BpmTaskPo> {

	private static final long serialVersionUID = 1L;

	@Resource
	@Lazy
	private BpmTaskDao bpmTaskDao;
	@Resource
	@Lazy
	private BpmTaskQueryDao bpmTaskQueryDao;
	@Resource
	@Lazy
	private BpmTaskRepository bpmTaskRepository;
	@Resource
	@Lazy
	private BpmTaskAssign bpmTaskAssign;

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmTaskPo> getPoClass() {
		return BpmTaskPo.class;
	}

	@Override
	protected IDao<String, BpmTaskPo> getInternalDao() {
		return bpmTaskDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskPo> getInternalQueryDao() {
		return bpmTaskQueryDao;
	}

	/**
	 * 删除流程实例的任务（候选人由调用方另行删除）
	 * @param instIds 流程实例ID列表
	 */
	public void delByInst(List<String> instIds) {
		// A null or empty list returns before any DAO call, so the bulk delete is never issued
		// without instance IDs.
		if (BeanUtils.isEmpty(instIds)) {
			return;
		}
		Map<String, Object> params = new HashMap<>();
		params.put("instIds", instIds);
		// Unlike the other delete methods here, this one does not call BpmTaskAssign.
		getInternalDao().deleteByKey("delByInst", params);
	}

	/**
	 * 删除流程实例在节点上的任务及其候选人
	 * @param instId 流程实例ID
	 * @param nodeId 节点ID
	 */
	public void delByInstIdExecNodeId(String instId, String nodeId) {
		// The repository lookup feeds the list overload, so an empty lookup deletes nothing and
		// raises no error.
		List<BpmTaskPo> tasks = bpmTaskRepository.findByInstAndNode(instId, nodeId);
		delByRelateTaskId(tasks);
	}

	/**
	 * 删除引擎任务对应的任务及其候选人
	 * @param relateTaskId 引擎任务ID
	 */
	public void delByRelateTaskId(String relateTaskId) {
		BpmTaskPo task = bpmTaskRepository.getByRelateTask(relateTaskId);
		// If no task matches the engine task ID, the method returns quietly instead of failing.
		if (BeanUtils.isEmpty(task)) {
			return;
		}
		// Candidates are removed before the task, the same order the list overload uses.
		bpmTaskAssign.delByTask(task.getId());
		delete(task.getId());
	}

	/**
	 * 删除给定的任务及其候选人
	 * @param tasks 任务列表
	 */
	public void delByRelateTaskId(List<BpmTaskPo> tasks) {
		if (BeanUtils.isEmpty(tasks)) {
			return;
		}
		// Each task costs two delete calls. A list of 3 tasks gives 3 candidate deletes followed
		// by 3 task deletes, one task at a time.
		for (BpmTaskPo task : tasks) {
			bpmTaskAssign.delByTask(task.getId());
			delete(task.getId());
		}
	}

	/**
	 * 锁定任务，锁定人为任务的 lockUser
	 * @param po 任务
	 */
	public void lock(BpmTaskPo po) {
		// The po itself is the statement parameter, so the fields the lock statement reads, such
		// as lockUser, must be set on it before the call.
		getInternalDao().updateByKey("lock", po);
	}

	/**
	 * 解除任务的锁定
	 * @param po 任务
	 */
	public void unlock(BpmTaskPo po) {
		// As with lock, the po is passed whole, so it must carry the fields the unlock statement
		// reads.
		getInternalDao().updateByKey("unlock", po);
	}

	/**
	 * 设置引擎实例下所有任务的挂起状态
	 * @param bpmnInstId 引擎流程实例ID
	 * @param suspendState 挂起状态：{@link BpmTaskPo#SUSPEND} 或 {@link BpmTaskPo#UNSUSPEND}
	 * @param curUser 操作人
	 * @param cause 原因
	 */
	public void updateStatusByBpmnInstanceId(String bpmnInstId, String suspendState, String curUser, String cause) {
		Map<String, Object> params = new HashMap<>();
		params.put("bpmnInstId", bpmnInstId);
		params.put("suspendState", suspendState);
		// One update covers every task of the engine instance. The map holds bpmnInstId and
		// suspendState as the statement's parameters.
		getInternalDao().updateByKey("updateStatusByBpmnInstanceId", params);
	}

	/**
	 * 把任务标记为即将逾期
	 * @param ids 任务ID列表
	 */
	public void updateToBeOverdue(List<String> ids) {
		// A null or empty ID list returns without issuing an update.
		if (BeanUtils.isEmpty(ids)) {
			return;
		}
		Map<String, Object> params = new HashMap<>();
		params.put("ids", ids);
		// The flag is always set to "Y". Nothing in this class clears it again.
		params.put("beOverdue", "Y");
		getInternalDao().updateByKey("updateToBeOverdue", params);
	}
}
