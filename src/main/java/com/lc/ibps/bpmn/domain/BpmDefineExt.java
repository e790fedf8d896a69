/*
 * Domain wrapper for process-definition extension records. It links the AbstractDomain base to its
 * DAO pair, the ibps.bpm.def cache name it shares with BpmCommonStatment, and a fixed type name.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineExtDao;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineExtQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineExtPo;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * BpmDefineExt 领域实现类
 */
@Service
public class BpmDefineExt extends AbstractDomain<String, BpmDefineExtPo> {

	private static final long serialVersionUID = 686113871548513438L;

	@Resource
	@Lazy
	private BpmDefineExtDao bpmDefineExtDao;
	@Resource
	@Lazy
	private BpmDefineExtQueryDao bpmDefineExtQueryDao;

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmDefineExtPo> getPoClass() {
		return BpmDefineExtPo.class;
	}

	@Override
	protected IDao<String, BpmDefineExtPo> getInternalDao() {
		return bpmDefineExtDao;
	}

	@Override
	protected IQueryDao<String, BpmDefineExtPo> getInternalQueryDao() {
		return bpmDefineExtQueryDao;
	}

	@Override
	public boolean isUpdateLogOpenning() {
		// Overrides the base isUpdateLogOpenning flag with false for this type.
		return false;
	}

	@Override
	public String getInternalCacheName() {
		return "ibps.bpm.def";
	}

	@Override
	public String getInternalType() {
		// The type name is a fixed string given to the base class.
		return "BpmDefineExt";
	}

}
