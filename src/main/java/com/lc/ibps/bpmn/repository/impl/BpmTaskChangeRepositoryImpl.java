/*
 * Reads task change records and their assignee rows, and turns them into per-user maps for callers
 * that list who a task was handed to. Lookups go through the inherited finders with named
 * statements such as findByTask, findByTasks and findByInstNode. Cascading loads attach assign
 * rows fetched through BpmTaskChangeAssignRepository. The bpm.shift-limit.open flag decides how
 * transferToMap builds the user maps, and every user-listing method funnels through it.
 * findByTaskIdsCascade instead loads all assign rows for a batch of changes in one call and groups
 * the changes by task id.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.google.common.collect.Maps;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.builder.BpmTaskChangeAssignBuilder;
import com.lc.ibps.bpmn.domain.BpmTaskChange;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;
import com.lc.ibps.bpmn.repository.BpmTaskChangeAssignRepository;
import com.lc.ibps.bpmn.repository.BpmTaskChangeRepository;
import com.lc.ibps.bpmn.utils.BpmChangeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * <pre>
 * 描述：流程任务转授权表 Repository接口实现
 * </pre>
 */
@Repository
public class BpmTaskChangeRepositoryImpl extends AbstractRepository<String, BpmTaskChangePo, BpmTaskChange> implements BpmTaskChangeRepository {
	@Resource
	@Lazy
	private BpmTaskChangeQueryDao bpmTaskChangeQueryDao;
	@Resource
	@Lazy
	private BpmTaskChangeAssignRepository bpmTaskChangeAssignRepository;
	/**
	 * Defaults to true when the property is absent; only transferToMap reads it.
	 */
	@Value("${bpm.shift-limit.open:true}")
	private boolean isShiftLimitOpen;
	@Override
	public Class<BpmTaskChangePo> getPoClass() {
		return BpmTaskChangePo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskChangePo> getQueryDao() {
		return bpmTaskChangeQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.running";
	}

	@Override
	public BpmTaskChangePo loadCascade(String id) {
		BpmTaskChangePo bpmTaskChangePo = null;
		// A blank id returns null without querying, and so does an id with no record.
		if(StringUtil.isNotBlank(id)){
			bpmTaskChangePo = get(id);
			if(BeanUtils.isEmpty(bpmTaskChangePo)){
				return null;
			}
			// Assign rows are fetched only once the main record exists, so a missing record costs
			// a single query.
			List<BpmTaskChangeAssignPo> bpmTaskChangeAssignPoList = bpmTaskChangeAssignRepository.findByMainId(id);
			bpmTaskChangePo.setBpmTaskChangeAssignPoList(bpmTaskChangeAssignPoList);
		}

		return bpmTaskChangePo;
	}

	@Override
	public String getStatus(String taskId, String currentUserId, String changeStatusRunning) {
		// String.valueOf converts the DAO result to text; if that result is a null object the
		// caller receives the string "null", not null.
		return String.valueOf(bpmTaskChangeQueryDao.getStatus(taskId, currentUserId, changeStatusRunning));
	}

	@Override
	public List<Map<String, String>> findUserByTask(String taskId, String changeStatus) {
		List<Map<String, String>> rs = new ArrayList<>();
		// A blank task id skips the query and yields an empty list, never null.
		if (StringUtil.isNotBlank(taskId)) {
			List<BpmTaskChangePo> bpmTaskChangePoList = findByTask(taskId, changeStatus);
			transferToMap(bpmTaskChangePoList, rs);
		}
		return rs;
	}


	@Override
	  public List<BpmTaskChangePo> findByTask(String taskId, String changeStatus ) {
	    return  this.findByKey("findByTask", "findIdsByTask",  b().a("taskId",taskId).a("status",changeStatus).p());
	  }

	@Override
	  public BpmTaskChangePo getByTaskIdAndExecutorId(String taskId, String userId,String changeStatus ) {
	    // Returns a single record without its assign rows; unlike loadCascade, nothing is attached
	    // here.
	    return bpmTaskChangeQueryDao.getByKey("getByTaskIdAndExecutorId",
	      b().a("taskId", taskId).a("userId", userId).a("status",changeStatus).p());
	  }

	@Override
	  public List<BpmTaskChangePo> findByInstNode(String instId, String nodeId,String changeStatus ) {
	    return this.findByKey("findByInstNode","findIdsByInstNode",
	    b().a("instId",instId).a("nodeId",nodeId).a("status",changeStatus).p());
	  }

	@Override
	  public List<BpmTaskChangePo> findByInst(List<String> instList) {
	    return this.findByKey("findByInst", "findIdsByInst", b().a("instList", instList).p());
	  }

	@Override
	  public Integer queryCount(QueryFilter queryFilter) {
	    // Only the filter's getParams() map is passed to the count statement.
	    return bpmTaskChangeQueryDao.countByKey("queryCount", queryFilter.getParams());
	  }

	@Override
	public Map<String, List<Map<String, String>>> findUserByTasks(List<String> taskIds, String changeStatus) {
		// An empty or null result returns an empty map, and task ids without change records never
		// appear as keys.
		List<BpmTaskChangePo> list = this.findByKey("findByTasks", "findIdsByTasks",  b().a("taskIds",taskIds).a("status",changeStatus).p());
		Map<String,List<Map<String,String>>> resultMap = Maps.newHashMap();
		if(BeanUtils.isEmpty(list)){
			return resultMap;
		}
		Map<String,List<BpmTaskChangePo>> changeMap = Maps.newHashMap();
		for (BpmTaskChangePo po : list) {
            // Groups records by task id, creating the list the first time a task is seen: records
            // A and B for t1 and C for t2 give {t1=[A,B], t2=[C]}.
            List<BpmTaskChangePo> listTemp = changeMap.getOrDefault(po.getTaskId(), new ArrayList<>());
            listTemp.add(po);
            changeMap.put(po.getTaskId(), listTemp);
        }
		Iterator<Map.Entry<String, List<BpmTaskChangePo>>> ite =  changeMap.entrySet().iterator();
		while(ite.hasNext()) {
			Map.Entry<String, List<BpmTaskChangePo>> entry =  ite.next();
			List<BpmTaskChangePo> bpmTaskChangePoList = entry.getValue();
			List<Map<String, String>> rs = new ArrayList<>();
			// Each task's group is converted separately, so its maps land only under that task's
			// key.
			transferToMap(bpmTaskChangePoList, rs);
			resultMap.put(entry.getKey(), rs);
		}
		return resultMap;
	}

	@Override
	public List<BpmTaskChangePo>  findByTasks(List<String> taskIds, String changeStatus){
		return this.findByKey("findByTasks", "findIdsByTasks",  b().a("taskIds",taskIds).a("status",changeStatus).p());
	}

	@Override
	public Map<String, List<BpmTaskChangePo>> findByTaskIdsCascade(List<String> taskIds, String changeStatus) {
		Map<String, List<BpmTaskChangePo>> map = new HashMap<>();
		// Runs the same query as findByTasks; an empty result returns an empty map before any
		// assign lookup.
		List<BpmTaskChangePo> changes = this.findByKey("findByTasks", "findIdsByTasks",  b().a("taskIds",taskIds).a("status",changeStatus).p());
		if (BeanUtils.isEmpty(changes)){
			return map;
		}
		List<String> changePoIds = new ArrayList<>();
		for (BpmTaskChangePo change : changes) {
			changePoIds.add(change.getId());
		}
		// One findByMainIds call covers every change. The nested loop then matches each assign row
		// to its change by taskChangeId, costing changes × assigns comparisons.
		List<BpmTaskChangeAssignPo> changeAssigns = bpmTaskChangeAssignRepository.findByMainIds(changePoIds);
		for (BpmTaskChangePo change : changes) {
			List<BpmTaskChangeAssignPo> assigns = new ArrayList<>();
			for (BpmTaskChangeAssignPo assign : changeAssigns) {
				if (change.getId().equals(assign.getTaskChangeId())) {
					assigns.add(assign);
				}
			}
			// Only changes with at least one matching assign row go through
			// BpmTaskChangeAssignBuilder.build and get a list set; the rest keep whatever list
			// they already held.
			if (BeanUtils.isNotEmpty(assigns)) {
				BpmTaskChangeAssignBuilder.build(assigns);
				change.setBpmTaskChangeAssignPoList(assigns);
			}
		}
		// Grouping runs after the assigns are attached, so each grouped change already carries its
		// rows, and query order is kept within each task's list.
		for (BpmTaskChangePo change : changes) {
			if (map.containsKey(change.getTaskId())) {
				map.get(change.getTaskId()).add(change);
			} else {
				List<BpmTaskChangePo> changePos = new ArrayList<>();
				changePos.add(change);
				map.put(change.getTaskId(), changePos);
			}
		}
		return map;
	}

	/**
	 * Appends to rs rather than returning a new list, so callers pass in the list to fill.
	 */
	private void transferToMap(List<BpmTaskChangePo> bpmTaskChangePoList, List<Map<String, String>> rs) {
		if(!isShiftLimitOpen) {
			// With the flag off, building the maps is left entirely to
			// BpmChangeUtil.handleTaskChangeRecord.
			BpmChangeUtil.handleTaskChangeRecord(bpmTaskChangePoList, rs);
		} else {
			if (BeanUtils.isNotEmpty(bpmTaskChangePoList)) {
				List<BpmTaskChangeAssignPo> bpmTaskChangeAssignPoList = null;
				Map<String, String> map = null;
				for (BpmTaskChangePo bpmTaskChangePo : bpmTaskChangePoList) {
					// Issues one findByMainId query per change record.
					bpmTaskChangeAssignPoList = bpmTaskChangeAssignRepository.findByMainId(bpmTaskChangePo.getId());
					for (BpmTaskChangeAssignPo bpmTaskChangeAssignPo : bpmTaskChangeAssignPoList) {
						// Adds one map per assign row: employee holds the assign type, oid the
						// change owner, id the executor and name the executor's name. A change
						// owned by u1 with executors e1 and e2 yields two maps, both with oid u1.
						map = new HashMap<String, String>();
						map.put("employee", bpmTaskChangeAssignPo.getType());
						map.put("oid", bpmTaskChangePo.getOwnerId());
						map.put("id", bpmTaskChangeAssignPo.getExecutor());
						map.put("name", bpmTaskChangeAssignPo.getExecutorName());
						rs.add(map);
					}
				}
			}
		}
	}
}
