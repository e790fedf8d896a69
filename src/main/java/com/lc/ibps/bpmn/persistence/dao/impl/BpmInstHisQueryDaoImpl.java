/*
 * Reads ended process instances for statistics. queryEndStat reuses the rights parsing of
 * BpmInstQueryDaoImpl and, when the filter carries a page, limits rows through RowBounds.
 * queryDurationStat loads every matching ended instance and aggregates durations per definition
 * key in Java, keeping the order in which keys first appear.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.model.statistics.DurationStatVO;
import com.lc.ibps.bpmn.model.statistics.EndStatVO;
import com.lc.ibps.bpmn.persistence.dao.BpmInstHisQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstHisPo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;
import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：历史流程实例 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmInstHisQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmInstHisPo> implements BpmInstHisQueryDao {

	@Override
	public String getNamespace() {
		return BpmInstHisPo.class.getName();
	}

	@Override
	public List<EndStatVO> queryEndStat(QueryFilter queryFilter) {
		// Must run before getParams is read: it turns the actRights parameter into the
		// actRightList the statement reads, and adds nothing when actRights is absent.
		BpmInstQueryDaoImpl.addActRightList(queryFilter);
		Page page = queryFilter.getPage();
		if (page == null) {
			return getSqlSession().selectList(statement("queryEndStat"), queryFilter.getParams());
		}
		// Pages start at 1, so page 3 of size 20 skips 40 rows and returns at most 20.
		return getSqlSession().selectList(statement("queryEndStat"), queryFilter.getParams(),
				new RowBounds((page.getPageNo() - 1) * page.getPageSize(), page.getPageSize()));
	}

	/**
	 * The ended instances are read and their durations summed up here, the same way on every
	 * database.
	 */
	@Override
	public List<DurationStatVO> queryDurationStat(String defKey, String startTime, String endTime) {
		Map<String, Object> params = new HashMap<>();
		params.put("defKey", defKey);
		params.put("startTime", startTime);
		params.put("endTime", endTime);
		List<BpmInstHisPo> list = getSqlSession().selectList(statement("queryDurationStat"), params);
		// Keyed by definition key; LinkedHashMap keeps the first-seen order of keys for the result
		// list.
		Map<String, DurationStatVO> stats = new LinkedHashMap<>();
		for (BpmInstHisPo po : list) {
			// Duration in milliseconds; a row with a null end or create time throws
			// NullPointerException here.
			long duration = po.getEndTime().getTime() - po.getCreateTime().getTime();
			DurationStatVO stat = stats.get(po.getProcDefKey());
			// The first row of a definition seeds min and max with its own duration, so the
			// comparisons below start from a real value.
			if (stat == null) {
				stat = new DurationStatVO();
				stat.setProcDefKey(po.getProcDefKey());
				stat.setProcDefName(po.getProcDefName());
				stat.setCount(0);
				stat.setAvgDuration(0L);
				stat.setMinDuration(duration);
				stat.setMaxDuration(duration);
				stats.put(po.getProcDefKey(), stat);
			}
			// avgDuration holds the sum until every row is counted
			stat.setCount(stat.getCount() + 1);
			stat.setAvgDuration(stat.getAvgDuration() + duration);
			stat.setMinDuration(Math.min(stat.getMinDuration(), duration));
			stat.setMaxDuration(Math.max(stat.getMaxDuration(), duration));
		}
		// Turns each sum into a mean with integer division; every entry has a count of at least 1,
		// e.g. 1000, 2000 and 4000 ms sum to 7000 and average 2333.
		for (DurationStatVO stat : stats.values()) {
			stat.setAvgDuration(stat.getAvgDuration() / stat.getCount());
		}
		return new ArrayList<>(stats.values());
	}

}
