/*
 * Reads engine execution rows through the AbstractRepository base, to which this class supplies
 * the row class and the query DAO.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.ActExecution;
import com.lc.ibps.bpmn.persistence.dao.ActExecutionQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActExecutionPo;
import com.lc.ibps.bpmn.repository.ActExecutionRepository;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * Reads the engine's executions by id.
 */
@Repository
public class ActExecutionRepositoryImpl extends AbstractRepository<String, ActExecutionPo, ActExecution> implements ActExecutionRepository {
	@Resource
	@Lazy
	private ActExecutionQueryDao actExecutionQueryDao;

	@Override
	public Class<ActExecutionPo> getPoClass() {
		return ActExecutionPo.class;
	}

	/**
	 * Hands the injected DAO to the base class.
	 */
	@Override
	protected IQueryDao<String, ActExecutionPo> getQueryDao() {
		return actExecutionQueryDao;
	}
}
