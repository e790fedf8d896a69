/*
 * Query repository for BpmTaskPo that reads a user's tasks through one mapped statement,
 * queryByUser, by three routes: unpaged, paged with MyBatis RowBounds, or through a QueryFilter
 * handed to the inherited queryByKey. The map routes and the filter route all give the statement
 * the parameter names assignee and groupMap, so the SQL sees the same inputs whichever route a
 * caller takes. queryPendingStat passes a map built by the caller straight to its own statement.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.model.statistics.PandingStatVO;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;
import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：待办任务 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmTaskQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskPo> implements BpmTaskQueryDao {

	@Override
	public String getNamespace() {
		return BpmTaskPo.class.getName();
	}

	@Override
	public List<BpmTaskPo> findByUser(String userId, Map<String, String> groupMap) {
		return getSqlSession().selectList(statement("queryByUser"), userParams(userId, groupMap));
	}

	@Override
	public List<BpmTaskPo> queryByUser(String userId, Map<String, String> groupMap, Page page) {
		Map<String, Object> params = userParams(userId, groupMap);
		if (page == null) {
			return getSqlSession().selectList(statement("queryByUser"), params);
		}
		// RowBounds takes an offset and a row count: pageNo 3 with pageSize 20 skips 40 rows and
		// returns up to the next 20, so pageNo counts from 1.
		return getSqlSession().selectList(statement("queryByUser"), params,
				new RowBounds((page.getPageNo() - 1) * page.getPageSize(), page.getPageSize()));
	}

	@Override
	public List<BpmTaskPo> queryByUser(String userId, Map<String, String> groupMap, QueryFilter queryFilter) {
		queryFilter.addParamsFilter("assignee", userId);
		queryFilter.addParamsFilter("groupMap", groupMap);
		return queryByKey("queryByUser", queryFilter);
	}

	@Override
	public List<PandingStatVO> queryPendingStat(Map<String, Object> params) {
		return getSqlSession().selectList(statement("queryPendingStat"), params);
	}

	private Map<String, Object> userParams(String userId, Map<String, String> groupMap) {
		Map<String, Object> params = new HashMap<>();
		params.put("assignee", userId);
		params.put("groupMap", groupMap);
		return params;
	}
}
