/*
 * Repository for message error records with no lookups of its own. It supplies the entity class
 * and the message error query DAO to AbstractRepository and names its cache.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmMessageErr;
import com.lc.ibps.bpmn.persistence.dao.BpmMessageErrQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmMessageErrPo;
import com.lc.ibps.bpmn.repository.BpmMessageErrRepository;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings({"rawtypes","unchecked"})
public class BpmMessageErrRepositoryImpl extends AbstractRepository<String, BpmMessageErrPo, BpmMessageErr> implements BpmMessageErrRepository {
	@Resource
	@Lazy
	private BpmMessageErrQueryDao bpmMessageErrQueryDao;

	@Override
	public Class<BpmMessageErrPo> getPoClass() {
		return BpmMessageErrPo.class;
	}

	@Override
	protected IQueryDao<String, BpmMessageErrPo> getQueryDao() {
		return bpmMessageErrQueryDao;
	}
	
	@Override
	public String getInternalCacheName() {
		// Returns the same cache name as the node sync and signature setting repositories, not the
		// running one used by the history and task repositories.
		return "ibps.bpm.def";
	}

}
