/*
 * Repository for signature setting records that only wires them into AbstractRepository through
 * the entity class, query DAO and cache name; every lookup is inherited.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmSignatureSetting;
import com.lc.ibps.bpmn.persistence.dao.BpmSignatureSettingQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmSignatureSettingPo;
import com.lc.ibps.bpmn.repository.BpmSignatureSettingRepository;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings({"rawtypes","unchecked"})
public class BpmSignatureSettingRepositoryImpl extends AbstractRepository<String, BpmSignatureSettingPo, BpmSignatureSetting> implements BpmSignatureSettingRepository {
	@Resource
	@Lazy
	private BpmSignatureSettingQueryDao bpmSignatureSettingQueryDao;

	@Override
	public Class<BpmSignatureSettingPo> getPoClass() {
		return BpmSignatureSettingPo.class;
	}

	@Override
	protected IQueryDao<String, BpmSignatureSettingPo> getQueryDao() {
		return bpmSignatureSettingQueryDao;
	}

	@Override
	public String getInternalCacheName() {
		// Same cache name as the message error and node sync repositories, so these records go
		// under the definition cache rather than the running one.
		return "ibps.bpm.def";
	}
}
