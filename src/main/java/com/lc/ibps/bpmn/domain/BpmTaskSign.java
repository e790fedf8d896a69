/*
 * Domain service for countersign votes. Besides the inherited base-class operations over its two
 * DAOs, it deletes the votes of a whole batch of process instances in one named statement.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSignDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskSignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskSignPo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：会签投票 领域模型
 * </pre>
 */
@Service
public class BpmTaskSign extends AbstractDomain<String, BpmTaskSignPo> {

	private static final long serialVersionUID = 1L;

	@Resource
	@Lazy
	private BpmTaskSignDao bpmTaskSignDao;
	@Resource
	@Lazy
	private BpmTaskSignQueryDao bpmTaskSignQueryDao;

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmTaskSignPo> getPoClass() {
		return BpmTaskSignPo.class;
	}

	@Override
	protected IDao<String, BpmTaskSignPo> getInternalDao() {
		return bpmTaskSignDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskSignPo> getInternalQueryDao() {
		return bpmTaskSignQueryDao;
	}

	/**
	 * 删除流程实例的投票记录
	 * @param instIds 流程实例ID列表
	 */
	public void delByInst(List<String> instIds) {
		// A null or empty list returns before any DAO call, so the delete is never run without
		// instance IDs.
		if (BeanUtils.isEmpty(instIds)) {
			return;
		}
		Map<String, Object> params = new HashMap<>();
		params.put("instIds", instIds);
		// All instances go into one statement under the key instIds, so deleting votes for 10
		// instances costs a single call rather than 10.
		getInternalDao().deleteByKey("delByInst", params);
	}
}
