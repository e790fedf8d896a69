/*
 * Repository for process-definition extension rows on top of AbstractRepository.
 * BpmDefineRepositoryImpl calls get here with a definition id when it loads a definition with its
 * data, which makes the extension's key the definition id.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmDefineExt;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineExtQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineExtPo;
import com.lc.ibps.bpmn.repository.BpmDefineExtRepository;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * Supplies only the DAO and cache name. Reads come from AbstractRepository.
 */
@Repository
public class BpmDefineExtRepositoryImpl extends AbstractRepository<String, BpmDefineExtPo, BpmDefineExt> implements BpmDefineExtRepository {
	@Resource
	@Lazy
	private BpmDefineExtQueryDao bpmDefineExtQueryDao;

	@Override
	public Class<BpmDefineExtPo> getPoClass() {
		return BpmDefineExtPo.class;
	}

	@Override
	protected IQueryDao<String, BpmDefineExtPo> getQueryDao() {
		return bpmDefineExtQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// This cache name string is the same one that BpmCommonStatmentRepositoryImpl returns.
		return "ibps.bpm.def";
	}
}
