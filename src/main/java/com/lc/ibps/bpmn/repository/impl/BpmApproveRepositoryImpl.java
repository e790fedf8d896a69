/*
 * Reads approval records of running instances. Most methods pass a statement key and an ids key to
 * AbstractRepository.findByKey, or a single key to the DAO's getByKey or countByKey. A few add
 * work on top: getListByInstId removes repeated task ids, getTopInstId climbs the chain of parent
 * instances, and getActionTimesByProcInstIds counts records per instance. getByInstId with an
 * order field builds a query filter instead of using a statement key. Methods that take lists
 * return an empty result without querying when a list is empty.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.base.query.FieldSort;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.model.DefaultQueryFilter;
import com.lc.ibps.base.db.mybatis.domain.DefaultFieldSort;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.persistence.dao.BpmApproveQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.repository.BpmApproveRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * 运行中实例的审批记录。记录按创建时间排列；节点ID即记录的 taskKey。
 */
@Repository
public class BpmApproveRepositoryImpl extends AbstractRepository<String, BpmApprovePo, BpmApprove> implements BpmApproveRepository {
	@Resource
	@Lazy
	private BpmApproveQueryDao bpmApproveQueryDao;

	@Override
	public Class<BpmApprovePo> getPoClass() {
		return BpmApprovePo.class;
	}

	@Override
	protected IQueryDao<String, BpmApprovePo> getQueryDao() {
		return bpmApproveQueryDao;
	}

	@Override
	public Integer queryHandledCount(QueryFilter queryFilter) {
		// Counts using only the filter's parameters, whereas queryHandled below passes the whole
		// filter.
		return bpmApproveQueryDao.countByKey("queryHandledCount", queryFilter.getParams());
	}

	@Override
	public List<BpmApprovePo> queryHandled(QueryFilter queryFilter) {
		return queryByKey("queryHandled", "queryIdsHandled", queryFilter);
	}

	/**
	 * 任务的审批记录；第二个参数为记录的状态（调用方以待审批状态取任务的待审批记录），为空时不限状态。
	 */
	@Override
	public BpmApprovePo getByTaskId(String taskId, String status) {
		return bpmApproveQueryDao.getByKey("getByTaskId", b().a("taskId", taskId).a("status", status).p());
	}

	@Override
	public List<BpmApprovePo> getByInstId(String instId) {
		return findByKey("getByInstId", "getIdsByInstId", b().a("instId", instId).p());
	}

	@Override
	public List<BpmApprovePo> findCurrentByInstId(String instId) {
		return findByKey("findCurrentByInstId", "findIdsCurrentByInstId", b().a("instId", instId).p());
	}

	@Override
	public List<BpmApprovePo> getByInstId(String instId, String orderField) {
		// Builds the filter by hand, with no page, PROC_INST_ID_ equal to instId, and a single
		// sort on orderField, then runs the base query.
		DefaultQueryFilter queryFilter = new DefaultQueryFilter();
		queryFilter.setPage(null);
		queryFilter.addFilterWithRealValue("PROC_INST_ID_", instId, instId, QueryOP.EQUAL);
		List<FieldSort> fieldSortList = new ArrayList<>();
		fieldSortList.add(new DefaultFieldSort(orderField));
		queryFilter.setFieldSortList(fieldSortList);
		return query(queryFilter);
	}

	@Override
	public List<BpmApprovePo> getFormOpinionByInstId(String instId) {
		return findByKey("getFormOpinionByInstId", "getIdsFormOpinionByInstId", b().a("instId", instId).p());
	}

	@Override
	public List<String> getListByInstId(String instId) {
		// 同一任务可有多条记录（如加签），任务ID只取一次
		Set<String> taskIds = new LinkedHashSet<>();
		// For example, records with task ids t1, t1, blank, t2 give [t1, t2].
		for (BpmApprovePo po : getByInstId(instId)) {
			if (StringUtil.isNotBlank(po.getTaskId())) {
				taskIds.add(po.getTaskId());
			}
		}
		return new ArrayList<>(taskIds);
	}

	@Override
	public String getTopInstId(String instId) {
		// 沿上级实例（发起子流程的实例）向上，直到没有上级的实例
		String topInstId = instId;
		// Remembers each id it visits, so a chain that loops back stops instead of running
		// forever.
		Set<String> visited = new LinkedHashSet<>();
		// For example, if A is under B and B is under C, the loop visits A, then B, then C; C's
		// record has no supInstId, so C is returned. If A is under B and B is under A, the loop
		// ends on the repeat and returns A.
		while (visited.add(topInstId)) {
			BpmApprovePo po = bpmApproveQueryDao.getByKey("getSupInstId", b().a("instId", topInstId).p());
			// A missing record or a blank supInstId marks the top, which is the id reached so far;
			// that is instId itself when it has no parent.
			if (BeanUtils.isEmpty(po) || StringUtil.isBlank(po.getSupInstId())) {
				break;
			}
			topInstId = po.getSupInstId();
		}
		return topInstId;
	}

	@Override
	public List<BpmApprovePo> getListByInstNodeId(String instId, String nodeId) {
		return findByKey("getListByInstNodeId", "getIdsListByInstNodeId", b().a("instId", instId).a("nodeId", nodeId).p());
	}

	/**
	 * 节点的审批记录：isAuditorNull 为 true 取待审批（还没有审批人）的记录，为 false 取已审批的记录。
	 */
	@Override
	public List<BpmApprovePo> findByInstNodeId(String instId, String nodeId, boolean isAuditorNull) {
		return findByKey("findByInstNodeId", "findIdsByInstNodeId", b().a("instId", instId).a("nodeId", nodeId).a("auditorNull", isAuditorNull).p());
	}

	@Override
	public List<BpmApprovePo> findByPinstDefId(String pinstId, String defId) {
		return findByKey("findByPinstDefId", "findIdsByPinstDefId", b().a("supInstId", pinstId).a("defId", defId).p());
	}

	@Override
	public List<BpmApprovePo> getByInstIdsAndWait(List<String> instIds) {
		// An empty id list returns an empty list without querying.
		if (BeanUtils.isEmpty(instIds)) {
			return new ArrayList<>();
		}
		return findByKey("getByInstIdsAndWait", "getIdsByInstIdsAndWait", b().a("instIds", instIds).p());
	}

	/**
	 * 节点的审批记录，节点ID或状态为空时不按其过滤。
	 */
	@Override
	public List<BpmApprovePo> findByInstNodeId(String instId, String nodeId, String status) {
		// Uses the same statement keys as the boolean overload but passes status in place of
		// auditorNull.
		return findByKey("findByInstNodeId", "findIdsByInstNodeId", b().a("instId", instId).a("nodeId", nodeId).a("status", status).p());
	}

	/**
	 * queryType 为 first 时取最早的一条，否则取最新的一条。
	 */
	@Override
	public BpmApprovePo findByInstIdStatus(String queryType) {
		return bpmApproveQueryDao.getByKey("findByInstIdStatus", b().a("queryType", queryType).p());
	}

	/**
	 * 节点中某一任务的审批记录；第三个参数为任务ID（调用方以它在节点的多条记录中定位一条），为空时取节点最新的一条。
	 */
	@Override
	public BpmApprovePo getByInstNodeId(String instId, String nodeId, String taskId) {
		// Passes the base class's isForUpdate() flag as forUpdate along with the lookup.
		return bpmApproveQueryDao.getByKey("getByInstNodeId", b().a("instId", instId).a("nodeId", nodeId).a("taskId", taskId).a("forUpdate", isForUpdate()).p());
	}

	@Override
	public Map<String, Integer> getActionTimesByProcInstIds(List<String> procInstIds, List<String> actionNames) {
		Map<String, Integer> times = new HashMap<>();
		// With no instances or no action names, the map stays empty and no query runs.
		if (BeanUtils.isEmpty(procInstIds) || BeanUtils.isEmpty(actionNames)) {
			return times;
		}
		List<BpmApprovePo> list = bpmApproveQueryDao.findByKey("findByInstIdsAndStatus", b().a("procInstIds", procInstIds).a("actionNames", actionNames).p());
		for (BpmApprovePo po : list) {
			// merge starts an instance at 1 and adds 1 for each further record; for example,
			// records for i1, i1, i2 give {i1=2, i2=1}. Instances with no matching records are
			// absent from the map, not 0.
			times.merge(po.getProcInstId(), 1, Integer::sum);
		}
		return times;
	}

	/**
	 * 同一任务有多条审批记录（普通任务加签后各人的意见）即是。
	 */
	@Override
	public boolean isNormalSign(String taskId) {
		// Exactly one record, or none, gives false.
		return bpmApproveQueryDao.countByKey("countByTaskId", b().a("taskId", taskId).p()) > 1;
	}
}
