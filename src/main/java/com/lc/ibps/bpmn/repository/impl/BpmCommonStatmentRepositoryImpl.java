/*
 * Repository for saved approval phrases. Its lookups match on definition, node, action and
 * creator, in several variants: one leaves a row out by id, one reads a single row without a
 * creator, one reads a row by id and creator, and one matches on action and creator only. Filter
 * queries go through the queryIncludeNull statements instead of the inherited query. Its cache
 * name is the same string that BpmDefineExtRepositoryImpl returns.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmCommonStatment;
import com.lc.ibps.bpmn.persistence.dao.BpmCommonStatmentQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmCommonStatmentPo;
import com.lc.ibps.bpmn.repository.BpmCommonStatmentRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * 常用语仓库实现：流程、节点为空的条件不参与过滤
 */
@Repository
public class BpmCommonStatmentRepositoryImpl extends AbstractRepository<String, BpmCommonStatmentPo, BpmCommonStatment> implements BpmCommonStatmentRepository {
	@Resource
	@Lazy
	private BpmCommonStatmentQueryDao bpmCommonStatmentQueryDao;

	@Override
	public Class<BpmCommonStatmentPo> getPoClass() {
		return BpmCommonStatmentPo.class;
	}

	@Override
	protected IQueryDao<String, BpmCommonStatmentPo> getQueryDao() {
		return bpmCommonStatmentQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// This is the same cache name string that BpmDefineExtRepositoryImpl returns, so changing
		// it here alone makes the two differ.
		return "ibps.bpm.def";
	}

	@Override
	public List<BpmCommonStatmentPo> findByParams(String actDefId, String nodeId, String actionName, String userId) {
		// All four values go to the findByParams statement, paired with findIdsByParams for the id
		// form.
		return findByKey("findByParams", "findIdsByParams", b().a("defId", actDefId).a("nodeId", nodeId).a("action", actionName).a("createBy", userId).p());
	}

	@Override
	public List<BpmCommonStatmentPo> findByParamsOutOfMyself(String actDefId, String nodeId, String actionName, String userId, String id) {
		// This call differs from findByParams only by the extra excludeId parameter, which carries
		// id.
		return findByKey("findByParams", "findIdsByParams", b().a("defId", actDefId).a("nodeId", nodeId).a("action", actionName).a("createBy", userId).a("excludeId", id).p());
	}

	@Override
	public BpmCommonStatmentPo getLastByParams(String defId, String nodeId, String actionName) {
		// Reads one row straight from the DAO instead of the inherited findByKey. No createBy is
		// passed, so the read is not tied to a user.
		return bpmCommonStatmentQueryDao.getByKey("getLastByParams", b().a("defId", defId).a("nodeId", nodeId).a("action", actionName).p());
	}

	@Override
	public List<BpmCommonStatmentPo> queryIncludeNull(QueryFilter queryFilter) {
		// Uses the queryIncludeNull and queryIdsIncludeNull statements with the caller's filter,
		// not the inherited query statements.
		return queryByKey("queryIncludeNull", "queryIdsIncludeNull", queryFilter);
	}

	@Override
	public List<BpmCommonStatmentPo> findCommonByActionIsDefaultId(String defId, String nodeId, String userId, String excludeId) {
		// Unlike findByParams, no action parameter is passed here. The excludeId parameter is
		// passed as in findByParamsOutOfMyself.
		return findByKey("findCommonByActionIsDefaultId", "findIdsCommonByActionIsDefaultId", b().a("defId", defId).a("nodeId", nodeId).a("createBy", userId).a("excludeId", excludeId).p());
	}

	@Override
	public BpmCommonStatmentPo getByIdAndUserId(String id, String userId) {
		// The id is paired with createBy, so the lookup is scoped to that creator as well as to
		// the row.
		return bpmCommonStatmentQueryDao.getByKey("getByIdAndUserId", b().a("id", id).a("createBy", userId).p());
	}

	@Override
	public List<BpmCommonStatmentPo> findByActionAndUserId(String action, String userId) {
		// Reuses the findByParams statements with defId and nodeId never set, so the match is on
		// action and creator alone.
		return findByKey("findByParams", "findIdsByParams", b().a("action", action).a("createBy", userId).p());
	}
}
