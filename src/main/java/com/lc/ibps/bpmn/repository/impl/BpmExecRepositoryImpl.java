/*
 * Repository for the execution records of process instances. Besides single lookups by task and by
 * instance, node and status, it follows an execution's parentId. findPrevSignExec loads the
 * execution by id and lists the completed executions that share its instance, node and parent.
 * getPrevExec returns the parent execution itself.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmExec;
import com.lc.ibps.bpmn.persistence.dao.BpmExecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;
import com.lc.ibps.bpmn.repository.BpmExecRepository;

import java.util.Collections;
import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * Execution records are read by task, by instance and node, and along their parent links.
 */
@Repository
public class BpmExecRepositoryImpl extends AbstractRepository<String, BpmExecPo, BpmExec> implements BpmExecRepository {
	@Resource
	@Lazy
	private BpmExecQueryDao bpmExecQueryDao;

	@Override
	public Class<BpmExecPo> getPoClass() {
		return BpmExecPo.class;
	}

	@Override
	protected IQueryDao<String, BpmExecPo> getQueryDao() {
		return bpmExecQueryDao;
	}

	@Override
	public BpmExecPo getByTaskId(String taskId) {
		return bpmExecQueryDao.getByKey("getByTaskId", b().a("taskId", taskId).p());
	}

	@Override
	public BpmExecPo getFirstByInstNodeStatus(String instId, String nodeId, short execStatus) {
		// The instance, node and status go to the getByInstNodeStatus statement, and its single
		// row is returned.
		return bpmExecQueryDao.getByKey("getByInstNodeStatus", b().a("procInstId", instId).a("nodeId", nodeId).a("execStatus", execStatus).p());
	}

	@Override
	public List<BpmExecPo> findPrevSignExec(String execId) {
		// The execution is read first because its instance, node and parent make up the query
		// below.
		BpmExecPo exec = get(execId);
		// An id that matches no execution yields an empty list, not null.
		if (BeanUtils.isEmpty(exec)) {
			return Collections.emptyList();
		}
		// No parameter excludes execId, so whether the execution itself is listed depends only on
		// its status.
		return findByKey("findSignRound", "findIdsSignRound", b().a("procInstId", exec.getProcInstId()).a("nodeId", exec.getNodeId())
				.a("parentId", exec.getParentId()).a("execStatus", BpmExecPo.EXEC_STATUS_COMPLETE).p());
	}

	@Override
	public BpmExecPo getPrevExec(String execId) {
		BpmExecPo exec = get(execId);
		// Returns null for an unknown id or for a root execution, whose parentId is blank.
		if (BeanUtils.isEmpty(exec) || StringUtil.isBlank(exec.getParentId())) {
			return null;
		}
		return get(exec.getParentId());
	}
}
