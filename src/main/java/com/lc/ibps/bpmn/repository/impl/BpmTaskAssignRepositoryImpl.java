/*
 * Repository for task assignment records. It looks them up by task, by task plus executor and
 * type, or by a list of instances, and groups multi-task results into a map from task id to its
 * rows. findByTasks and findByTasksExcludingAssignType both end in the private toMap: the first
 * gets its rows through key statements, the second through a filter built on column names. Counts
 * and executor lists are passed straight to the DAO.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.google.common.collect.Maps;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskAssign;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskAssignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;
import com.lc.ibps.bpmn.repository.BpmTaskAssignRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings({"rawtypes","unchecked"})
public class BpmTaskAssignRepositoryImpl extends AbstractRepository<String, BpmTaskAssignPo, BpmTaskAssign> implements BpmTaskAssignRepository {
	@Resource
	@Lazy
	private BpmTaskAssignQueryDao bpmTaskAssignQueryDao;

	@Override
	public Class<BpmTaskAssignPo> getPoClass() {
		return BpmTaskAssignPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskAssignPo> getQueryDao() {
		return bpmTaskAssignQueryDao;
	}
	
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}
	
	@Override
	public List<BpmTaskAssignPo> getByTask(String taskId) {
		return this.findByKey("getByTask","getIdByTask",b().a("taskId", taskId).p());
	}

	@Override
	public BpmTaskAssignPo getByTaskExeType(String taskId, String executorId,String type) {
		Map<String, Object> params = b().a("taskId", taskId).a("executorId", executorId).a("type", type).p();
		// Only an id comes back from this key statement. The full record is then loaded with get,
		// and null is returned when no row matches.
		BpmTaskAssignPo po = bpmTaskAssignQueryDao.getByKey("getIdByTaskExeType", params);
		if (BeanUtils.isEmpty(po)) {
			return null;
		}
		
		return get(po.getId());
	}

	
	
	@Override
	public List<BpmTaskAssignPo> getByInst(List<String> instList) {
		// The instance ids are bound under the parameter name list.
		return findByKey("getByInst", "getIdByInst", b().a("list", instList).p());
	}

	@Override
	public List<String> queryALLExecutor(QueryFilter queryFilter) {
		return bpmTaskAssignQueryDao.queryALLExecutor(queryFilter);
	}

	@Override
	public Integer countGroup(String groupId) {
		return bpmTaskAssignQueryDao.countGroup(groupId);
	}
	
	@Override
	public Map<String,List<BpmTaskAssignPo>> findByTasks(List<String> taskIds) {
		return toMap(findByKey("findByTasks", "findIdsByTasks", b().a("taskIds", taskIds).p()));
	}

	@Override
	public Map<String,List<BpmTaskAssignPo>> findByTasksExcludingAssignType(List<String> taskIds,String assignType){
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.setPage(null);
		// Every task id in the list is matched through an IN condition on TASK_ID_, so one query
		// returns rows for all the tasks.
		queryFilter.addFilterWithRealValue("TASK_ID_", taskIds, taskIds,QueryOP.IN );
		// Drops rows whose ASSIGN_TYPE_ equals the given assign type. Rows of every other type for
		// these tasks are kept.
		queryFilter.addFilterWithRealValue("ASSIGN_TYPE_", assignType, assignType,QueryOP.NOT_EQUAL );
		return toMap(super.query(queryFilter));
	}

	// Groups rows by task id, keeping query order within each group. Empty input yields an empty
	// map, and tasks with no rows get no key. Example: rows (t1,a), (t2,b), (t1,c) give t1 to [a,
	// c] and t2 to [b].
	private Map<String,List<BpmTaskAssignPo>> toMap(List<BpmTaskAssignPo> list){
		Map<String,List<BpmTaskAssignPo>> resultMap=Maps.newHashMap();
		if(BeanUtils.isEmpty(list)) {
			return resultMap;
		}
		for(BpmTaskAssignPo po: list){
			// For a task seen the first time, getOrDefault returns a fresh list and the put stores
			// it. For later rows, the put writes back the same list.
			List<BpmTaskAssignPo> listTemp = resultMap.getOrDefault(po.getTaskId(),new ArrayList<>());
			listTemp.add(po);
			resultMap.put(po.getTaskId(), listTemp);
		}
		return resultMap;
	}

}
