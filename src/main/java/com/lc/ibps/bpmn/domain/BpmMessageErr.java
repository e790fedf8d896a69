/*
 * Domain service for BpmMessageErrPo records. It gives the base AbstractDomain its DAOs, entity
 * class, cache name and type name, and adds no behaviour of its own.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmMessageErrDao;
import com.lc.ibps.bpmn.persistence.dao.BpmMessageErrQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmMessageErrPo;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 消息异常表
 */
@Service
public class BpmMessageErr extends AbstractDomain<String, BpmMessageErrPo> {

	private static final long serialVersionUID = 171161366544408637L;
	@Resource
	@Lazy
	private BpmMessageErrQueryDao bpmMessageErrQueryDao;
	@Resource
	@Lazy
	private BpmMessageErrDao bpmMessageErrDao;

	/**
	 * Returns the injected DAO. If injection left the field null, it looks the bean up through
	 * AppUtil on the first call and keeps it in the field for later calls.
	 */
	private BpmMessageErrDao getBpmMessageErrDao() {
		if (bpmMessageErrDao == null) {
			bpmMessageErrDao = AppUtil.getBean(BpmMessageErrDao.class);
		}
		return bpmMessageErrDao;
	}

	/**
	 * Same null fallback for the query DAO, which getInternalQueryDao hands to the base class.
	 */
	private BpmMessageErrQueryDao getBpmMessageErrQueryDao() {
		if (bpmMessageErrQueryDao == null) {
			bpmMessageErrQueryDao = AppUtil.getBean(BpmMessageErrQueryDao.class);
		}
		return bpmMessageErrQueryDao;
	}

	@Override
	public Class<BpmMessageErrPo> getPoClass() {
		return BpmMessageErrPo.class;
	}

	@Override
	protected void init() {
	}

	@Override
	protected IQueryDao<String, BpmMessageErrPo> getInternalQueryDao() {
		return getBpmMessageErrQueryDao();
	}

	@Override
	protected IDao<String, BpmMessageErrPo> getInternalDao() {
		return getBpmMessageErrDao();
	}

	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}

	/**
	 * Shares the "ibps.bpm.def" cache name with the other bpm domain classes.
	 */
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	@Override
	public String getInternalType() {
		// Type name passed to the base class; it matches the class's simple name.
		return "BpmMessageErr";
	}
	
}
