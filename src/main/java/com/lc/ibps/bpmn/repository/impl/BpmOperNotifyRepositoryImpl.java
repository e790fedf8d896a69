/*
 * Repository for process notifications that uses two DAOs: one for notification rows, which it
 * gives to AbstractRepository, and one for their recipient rows. The getInternal hook fills in the
 * recipient list of a loaded notification by its id.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmOperNotify;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyRecerQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;
import com.lc.ibps.bpmn.repository.BpmOperNotifyRepository;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

/**
 * 流程通知：按主键读取时带出接收人。
 */
@Repository
public class BpmOperNotifyRepositoryImpl extends AbstractRepository<String, BpmOperNotifyPo, BpmOperNotify> implements BpmOperNotifyRepository {
	@Resource
	@Lazy
	private BpmOperNotifyQueryDao bpmOperNotifyQueryDao;
	/**
	 * The recipient DAO is used only by getInternal and is never returned as this repository's
	 * query DAO.
	 */
	@Resource
	@Lazy
	private BpmOperNotifyRecerQueryDao bpmOperNotifyRecerQueryDao;

	@Override
	public Class<BpmOperNotifyPo> getPoClass() {
		return BpmOperNotifyPo.class;
	}

	@Override
	protected IQueryDao<String, BpmOperNotifyPo> getQueryDao() {
		return bpmOperNotifyQueryDao;
	}

	@Override
	public void getInternal(BpmOperNotifyPo p) {
		// p must be non-null and have its id set. Its recipient list is set to whatever
		// findByNotifyId returns for that id.
		p.setBpmOperNotifyRecerPoList(bpmOperNotifyRecerQueryDao.findByKey("findByNotifyId", b().a("notifyId", p.getId()).p()));
	}
}
