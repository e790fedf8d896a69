/*
 * Repository for countersign vote records. It lists records by batch or by task and reads one
 * record by task plus either qualifiedId or position index. isSign answers whether a task has any
 * vote record at all.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskSign;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;
import com.lc.ibps.bpmn.repository.BpmTaskSignRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * 会签投票记录按批次、任务读取，记录按序号排列。
 */
@Repository
public class BpmTaskSignRepositoryImpl extends AbstractRepository<String, BpmTaskSignPo, BpmTaskSign> implements BpmTaskSignRepository {
	@Resource
	@Lazy
	private BpmTaskSignQueryDao bpmTaskSignQueryDao;

	@Override
	public Class<BpmTaskSignPo> getPoClass() {
		return BpmTaskSignPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskSignPo> getQueryDao() {
		return bpmTaskSignQueryDao;
	}

	@Override
	public List<BpmTaskSignPo> findByBatch(String batch) {
		// The batch value is the only filter, so every record in that batch is returned.
		return findByKey("findByBatch", "findIdsByBatch", b().a("batch", batch).p());
	}

	@Override
	public List<BpmTaskSignPo> findByTaskId(String taskId) {
		return findByKey("findByTaskId", "findIdsByTaskId", b().a("taskId", taskId).p());
	}

	@Override
	public BpmTaskSignPo getByTaskId(String taskId, String qualifiedId) {
		// Both single lookups use the getByTaskId statement: this one adds qualifiedId, and the
		// overload below adds index. A literal null as the second argument does not compile,
		// because both overloads accept it.
		return bpmTaskSignQueryDao.getByKey("getByTaskId", b().a("taskId", taskId).a("qualifiedId", qualifiedId).p());
	}

	@Override
	public BpmTaskSignPo getByTaskId(String taskId, Integer index) {
		// The index is passed as an Integer, so a null index can reach the statement here.
		return bpmTaskSignQueryDao.getByKey("getByTaskId", b().a("taskId", taskId).a("index", index).p());
	}

	@Override
	public boolean isSign(String taskId) {
		// True when countByTaskId counts at least one record; a count of zero gives false.
		return bpmTaskSignQueryDao.countByKey("countByTaskId", b().a("taskId", taskId).p()) > 0;
	}
}
