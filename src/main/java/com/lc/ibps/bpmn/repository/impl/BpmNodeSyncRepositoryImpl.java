/*
 * Repository for node sync records. It hands its entity class, query DAO and cache name to
 * AbstractRepository and adds two finders by process definition id, one for a single id and one
 * for a list.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmNodeSync;
import com.lc.ibps.bpmn.persistence.dao.BpmNodeSyncQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmNodeSyncPo;
import com.lc.ibps.bpmn.repository.BpmNodeSyncRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings({"rawtypes","unchecked"})
public class BpmNodeSyncRepositoryImpl extends AbstractRepository<String, BpmNodeSyncPo, BpmNodeSync> implements BpmNodeSyncRepository {
	@Resource
	@Lazy
	private BpmNodeSyncQueryDao bpmNodeSyncQueryDao;

	@Override
	public Class<BpmNodeSyncPo> getPoClass() {
		return BpmNodeSyncPo.class;
	}

	@Override
	protected IQueryDao<String, BpmNodeSyncPo> getQueryDao() {
		return bpmNodeSyncQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// The message error and signature setting repositories share this cache name.
		return "ibps.bpm.def";
	}

	@Override
	public List<BpmNodeSyncPo> findByDefId(String defId) {
		// The single id is bound under defId and sent, with a row statement key and an id
		// statement key, to the inherited findByKey.
		return findByKey("findByDefId", "findIdsByDefId", b().a("defId", defId).p());
	}

	@Override
	public List<BpmNodeSyncPo> findByDefIds(List<String> defIds) {
		// The list goes under the "defIds" parameter, the same name the statement reads.
		return findByKey("findByDefIds", "findIdsByDefIds", b().a("defIds", defIds).p());
	}
	
}
