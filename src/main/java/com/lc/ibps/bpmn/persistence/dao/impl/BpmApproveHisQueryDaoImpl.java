/*
 * Reads approval history through the same namespace as the live approval records, sending the two
 * overridden lookups to separate history statements instead.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmApproveHisQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：审批记录历史 查询DAO接口实现。与审批记录同一映射，按主键读取用 getHis，过滤查询用 queryHis。
 * </pre>
 */
@Repository
public class BpmApproveHisQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmApprovePo> implements BpmApproveHisQueryDao {

	@Override
	public String getNamespace() {
		return BpmApprovePo.class.getName();
	}

	/**
	 * Passes the id and the lock flag as a map to getHis; MyBatis selectOne returns null when no
	 * row matches and throws when more than one does.
	 */
	@Override
	public BpmApprovePo get(String id, boolean forUpdate) {
		Map<String, Object> params = new HashMap<>();
		params.put("id", id);
		params.put("forUpdate", forUpdate);
		return getSqlSession().selectOne(statement("getHis"), params);
	}

	/**
	 * Routes filtered queries to the queryHis statement while keeping the base class's handling of
	 * the filter.
	 */
	@Override
	public List<BpmApprovePo> query(QueryFilter queryFilter) {
		return queryByKey("queryHis", queryFilter);
	}
}
