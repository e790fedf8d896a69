/*
 * Repository for task carbon copy records. It wires their query DAO into AbstractRepository and
 * overrides the buildInternalList hook to hand non-empty lists to
 * BpmTaskCarbonCopyQueryUtil.transfer.
 */
package com.lc.ibps.bpmn.repository.impl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.base.framework.repository.AbstractRepository;
import com.lc.ibps.bpmn.domain.BpmTaskCarbonCopy;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskCarbonCopyQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskCarbonCopyPo;
import com.lc.ibps.bpmn.repository.BpmTaskCarbonCopyRepository;
import com.lc.ibps.bpmn.utils.BpmTaskCarbonCopyQueryUtil;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Repository;

@Repository
@SuppressWarnings({"rawtypes","unchecked"})
public class BpmTaskCarbonCopyRepositoryImpl extends AbstractRepository<String, BpmTaskCarbonCopyPo, BpmTaskCarbonCopy> implements BpmTaskCarbonCopyRepository {
	@Resource
	@Lazy
	private BpmTaskCarbonCopyQueryDao bpmTaskCarbonCopyQueryDao;

	@Override
	public Class<BpmTaskCarbonCopyPo> getPoClass() {
		return BpmTaskCarbonCopyPo.class;
	}

	@Override
	protected IQueryDao<String, BpmTaskCarbonCopyPo> getQueryDao() {
		return bpmTaskCarbonCopyQueryDao;
	}

	@Override
	protected void buildInternalList(List<BpmTaskCarbonCopyPo> list) {
		// An empty list returns here without calling transfer, so transfer only receives lists
		// with at least one record.
		if(BeanUtils.isEmpty(list)){
			return;
		}
		BpmTaskCarbonCopyQueryUtil.transfer(list);
	}
}
