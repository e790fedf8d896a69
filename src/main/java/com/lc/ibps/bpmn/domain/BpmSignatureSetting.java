/*
 * Domain service for BpmSignatureSettingPo records. It gives the base AbstractDomain its DAOs,
 * entity class, cache name and type name, and adds no methods of its own.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmSignatureSettingDao;
import com.lc.ibps.bpmn.persistence.dao.BpmSignatureSettingQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmSignatureSettingPo;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * 流程签名设置表
 */
@Service
public class BpmSignatureSetting extends AbstractDomain<String, BpmSignatureSettingPo> {

	private static final long serialVersionUID = -7721588046004643032L;
	@Resource
	@Lazy
	private BpmSignatureSettingQueryDao bpmSignatureSettingQueryDao;
	@Resource
	@Lazy
	private BpmSignatureSettingDao bpmSignatureSettingDao;

	/**
	 * Returns the injected DAO. If injection left the field null, it looks the bean up through
	 * AppUtil on the first call and stores it, so later calls reuse the same instance.
	 */
	private BpmSignatureSettingDao getBpmSignatureSettingDao() {
		if (bpmSignatureSettingDao == null) {
			bpmSignatureSettingDao = AppUtil.getBean(BpmSignatureSettingDao.class);
		}
		return bpmSignatureSettingDao;
	}

	/**
	 * Same null fallback for the query DAO, which getInternalQueryDao hands to the base class.
	 */
	private BpmSignatureSettingQueryDao getBpmSignatureSettingQueryDao() {
		if (bpmSignatureSettingQueryDao == null) {
			bpmSignatureSettingQueryDao = AppUtil.getBean(BpmSignatureSettingQueryDao.class);
		}
		return bpmSignatureSettingQueryDao;
	}

	@Override
	public Class<BpmSignatureSettingPo> getPoClass() {
		return BpmSignatureSettingPo.class;
	}

	@Override
	protected void init() {
	}

	@Override
	protected IQueryDao<String, BpmSignatureSettingPo> getInternalQueryDao() {
		return getBpmSignatureSettingQueryDao();
	}

	@Override
	protected IDao<String, BpmSignatureSettingPo> getInternalDao() {
		return getBpmSignatureSettingDao();
	}

	@Override
	public boolean isUpdateLogOpenning() {
		return false;
	}

	/**
	 * Uses the shared "ibps.bpm.def" cache name, the same one as the other bpm domain classes.
	 */
	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	@Override
	public String getInternalType() {
		// Type name passed to the base class; it matches the class's simple name.
		return "BpmSignatureSetting";
	}
}
