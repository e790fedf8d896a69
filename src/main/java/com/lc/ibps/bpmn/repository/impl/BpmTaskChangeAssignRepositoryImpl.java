/*
 * Repository for task change assignment records, found by one main id, by several main ids, or by
 * task, executor and status. findByMainIds builds a column filter that keeps only rows whose
 * ASSIGN_STATUS_ is running, while findByMainId binds only the main id and adds no status
 * condition of its own. The single-record lookup returns whatever the DAO key statement yields,
 * without the get reload used elsewhere.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskChangeAssign;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeAssignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.repository.BpmTaskChangeAssignRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings({"rawtypes","unchecked"})
public class BpmTaskChangeAssignRepositoryImpl extends AbstractRepository<String, BpmTaskChangeAssignPo, BpmTaskChangeAssign> implements BpmTaskChangeAssignRepository {
	@Resource
	@Lazy
	private BpmTaskChangeAssignQueryDao bpmTaskChangeAssignQueryDao;

	@Override
	public Class<BpmTaskChangeAssignPo> getPoClass() {
		return BpmTaskChangeAssignPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskChangeAssignPo> getQueryDao() {
		return bpmTaskChangeAssignQueryDao;
	}
	
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	@Override
	public List<BpmTaskChangeAssignPo> findByMainId(String mainId) {
		return findByKey("findByMainId", "findIdsByMainId", b().a("mainId", mainId).p());
	}

	@Override
	public List<BpmTaskChangeAssignPo> findByMainIds(List<String> mainIds) {
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		// Rows must match one of the given ids on TASK_CHANGE_ID_ and also have status running. An
		// assignment with any other status is left out even when its main id is listed.
		queryFilter.addFilterWithRealValue("TASK_CHANGE_ID_", mainIds, mainIds,QueryOP.IN );
		queryFilter.addFilterWithRealValue("ASSIGN_STATUS_", "running", "running",QueryOP.EQUAL );
		return query(queryFilter);
	}

	@Override
	public BpmTaskChangeAssignPo getTaskChangeAssignByTaskIdExecutorStatus(String taskId, String executor, String assignStatus) {
		// The DAO result is returned directly, with no second load through get as in
		// BpmTaskAssignRepositoryImpl.getByTaskExeType.
		return bpmTaskChangeAssignQueryDao.getByKey("getTaskChangeAssignByTaskIdExecutorStatus", b().a("taskId",taskId).a("executor",executor).a("assignStatus",assignStatus).p());
	}
}
