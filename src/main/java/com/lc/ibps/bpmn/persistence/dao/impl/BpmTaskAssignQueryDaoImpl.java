/*
 * Read-side DAO for task candidates, adding a lookup of distinct executors and a per-participant
 * count to the inherited queries.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskAssignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：任务候选人 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmTaskAssignQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskAssignPo> implements BpmTaskAssignQueryDao {

	@Override
	public String getNamespace() {
		return BpmTaskAssignPo.class.getName();
	}

	/**
	 * Passes only the filter's parameter map to queryALLExecutor, with no RowBounds, so the whole
	 * matching result is returned.
	 */
	@Override
	public List<String> queryALLExecutor(QueryFilter queryFilter) {
		return getSqlSession().selectList(statement("queryALLExecutor"), queryFilter.getParams());
	}

	/**
	 * Delegates to the base countByKey with the participant id as the sole parameter of the
	 * countGroup statement.
	 */
	@Override
	public Integer countGroup(String groupId) {
		return countByKey("countGroup", groupId);
	}
}
