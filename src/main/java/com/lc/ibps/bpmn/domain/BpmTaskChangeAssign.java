/*
 * Domain service for the assignees recorded against a task change. It uses the inherited
 * base-class operations over its two DAOs and adds a bulk delete of every assignee belonging to
 * one change.
 */
package com.lc.ibps.bpmn.domain;

import com.lc.ibps.base.framework.domain.AbstractDomain;
import com.lc.ibps.base.framework.persistence.dao.IDao;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeAssignDao;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeAssignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

/**
 * <pre>
 * 描述：任务变更的受理人 领域模型
 * </pre>
 */
@Service
public class BpmTaskChangeAssign extends AbstractDomain<String, BpmTaskChangeAssignPo> {

	private static final long serialVersionUID = 1L;

	@Resource
	@Lazy
	private BpmTaskChangeAssignDao bpmTaskChangeAssignDao;
	@Resource
	@Lazy
	private BpmTaskChangeAssignQueryDao bpmTaskChangeAssignQueryDao;

	@Override
	protected void init() {
	}

	@Override
	public Class<BpmTaskChangeAssignPo> getPoClass() {
		return BpmTaskChangeAssignPo.class;
	}

	@Override
	protected IDao<String, BpmTaskChangeAssignPo> getInternalDao() {
		return bpmTaskChangeAssignDao;
	}

	@Override
	protected IQueryDao<String, BpmTaskChangeAssignPo> getInternalQueryDao() {
		return bpmTaskChangeAssignQueryDao;
	}

	/**
	 * 删除任务变更的全部受理人
	 * @param mainId 任务变更ID
	 */
	public void deleteByMainId(String mainId) {
		// The change ID is passed bare rather than inside a map, so the deleteByMainId statement
		// receives a single value. A change with no assignees simply matches no rows.
		getInternalDao().deleteByKey("deleteByMainId", mainId);
	}
}
