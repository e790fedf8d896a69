/*
 * Repository for business-relation rows that gives its entity class and query DAO to
 * AbstractRepository and adds one lookup of the relations of a process instance.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.persistence.dao.BpmBusRelQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmBusRelPo;
import com.lc.ibps.bpmn.repository.BpmBusRelRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * Business relations are read by instance.
 */
@Repository
public class BpmBusRelRepositoryImpl extends AbstractRepository<String, BpmBusRelPo, Object> implements BpmBusRelRepository {
	@Resource
	@Lazy
	private BpmBusRelQueryDao bpmBusRelQueryDao;

	@Override
	public Class<BpmBusRelPo> getPoClass() {
		return BpmBusRelPo.class;
	}

	@Override
	protected IQueryDao<String, BpmBusRelPo> getQueryDao() {
		return bpmBusRelQueryDao;
	}

	@Override
	public List<BpmBusRelPo> getByInst(String instId) {
		// The instance id goes under the procInstId parameter, together with the statement names
		// for full rows and for ids.
		return findByKey("findByInstId", "findIdsByInstId", b().a("procInstId", instId).p());
	}
}
