/*
 * Reads approval records of ended instances, each lookup passing a statement key and an ids key to
 * AbstractRepository.findByKey. Records can be filtered by instance, by instance and node, by
 * parent instance and definition, or by parent instance and several nodes, or all records can be
 * read. isNormalSign counts a task's history records directly through the DAO.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmApprove;
import com.lc.ibps.bpmn.persistence.dao.BpmApproveHisQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;
import com.lc.ibps.bpmn.repository.BpmApproveHisRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * 已结束实例的审批记录（历史表）。记录按创建时间排列；节点ID即记录的 taskKey。
 */
@Repository
public class BpmApproveHisRepositoryImpl extends AbstractRepository<String, BpmApprovePo, BpmApprove> implements BpmApproveHisRepository {
	@Resource
	@Lazy
	private BpmApproveHisQueryDao bpmApproveHisQueryDao;

	@Override
	public Class<BpmApprovePo> getPoClass() {
		return BpmApprovePo.class;
	}

	@Override
	protected IQueryDao<String, BpmApprovePo> getQueryDao() {
		return bpmApproveHisQueryDao;
	}

	@Override
	public List<BpmApprovePo> queryHistorys(String instId) {
		return findByKey("queryHistorys", "queryIdsHistorys", b().a("instId", instId).p());
	}

	@Override
	public List<BpmApprovePo> queryHistorys(String instId, String nodeId) {
		// Narrows the single-argument overload to one node.
		return findByKey("queryHistorys", "queryIdsHistorys", b().a("instId", instId).a("nodeId", nodeId).p());
	}

	/**
	 * 节点的审批记录：第三个参数为 true 取没有审批人的记录，为 false 取已审批的记录（与运行中的 findByInstNodeId 一致）。
	 */
	@Override
	public List<BpmApprovePo> findHisByInstNodeId(String instId, String nodeId, boolean isAuditorNull) {
		return findByKey("findHisByInstNodeId", "findHisIdsByInstNodeId", b().a("instId", instId).a("nodeId", nodeId).a("auditorNull", isAuditorNull).p());
	}

	@Override
	public List<BpmApprovePo> findHisByPinstDefId(String pinstId, String defId) {
		// The parent instance id is passed as supInstId, alongside the definition id.
		return findByKey("findHisByPinstDefId", "findHisIdsByPinstDefId", b().a("supInstId", pinstId).a("defId", defId).p());
	}

	@Override
	public List<BpmApprovePo> findAllHis() {
		// Passes an empty parameter map, so no filter is set.
		return findByKey("findAllHis", "findAllHisIds", new HashMap<>());
	}

	@Override
	public List<BpmApprovePo> findHisBySupInstIdNodeIds(String supInstId, List<String> supNodeIds) {
		// An empty node list returns an empty list without querying.
		if (BeanUtils.isEmpty(supNodeIds)) {
			return new ArrayList<>();
		}
		return findByKey("findHisBySupInstIdNodeIds", "findHisIdsBySupInstIdNodeIds", b().a("supInstId", supInstId).a("nodeIds", supNodeIds).p());
	}

	@Override
	public boolean isNormalSign(String taskId) {
		// More than one record for the task counts as a signed task; exactly one record, or none,
		// gives false.
		return bpmApproveHisQueryDao.countByKey("countHisByTaskId", b().a("taskId", taskId).p()) > 1;
	}
}
