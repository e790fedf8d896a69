/*
 * Repository for supervision settings on top of AbstractRepository, which takes its entity class
 * and DAO from here. Its one extra read lists the settings tied to a reminder id.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskSupervise;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSuperviseQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSupervisePo;
import com.lc.ibps.bpmn.repository.BpmTaskSuperviseRepository;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * 督办设置按催办读取。
 */
@Repository
public class BpmTaskSuperviseRepositoryImpl extends AbstractRepository<String, BpmTaskSupervisePo, BpmTaskSupervise> implements BpmTaskSuperviseRepository {
	@Resource
	@Lazy
	private BpmTaskSuperviseQueryDao bpmTaskSuperviseQueryDao;

	@Override
	public Class<BpmTaskSupervisePo> getPoClass() {
		return BpmTaskSupervisePo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskSupervisePo> getQueryDao() {
		return bpmTaskSuperviseQueryDao;
	}

	@Override
	public List<BpmTaskSupervisePo> findByReminderId(String reminderId) {
		// Rows come from the findByReminderId statement and ids from findIdsByReminderId, with the
		// reminder id as the only parameter.
		return findByKey("findByReminderId", "findIdsByReminderId", b().a("reminderId", reminderId).p());
	}
}
