package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.model.statistics.RunningStatVO;
import com.lc.ibps.bpmn.persistence.dao.BpmInstQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.RowBounds;
import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：流程实例 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmInstQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmInstPo> implements BpmInstQueryDao {

	@Override
	public String getNamespace() {
		// Statements are looked up under the entity's fully qualified class name, which changes if
		// the entity moves.
		return BpmInstPo.class.getName();
	}

	/**
	 * The rights parameter is turned into the key list the statements read first.
	 */
	@Override
	public List<BpmInstPo> queryByKey(String key, QueryFilter queryFilter) {
		// The caller's filter itself gains actRightList and keeps it afterwards.
		addActRightList(queryFilter);
		return super.queryByKey(key, queryFilter);
	}

	@Override
	public List<String> findInstIdsByIds(List<String> ids) {
		Map<String, Object> params = new HashMap<>();
		// The statement reads the list under the key ids.
		params.put("ids", ids);
		return getSqlSession().selectList(statement("findInstIdsByIds"), params);
	}

	@Override
	public List<RunningStatVO> queryRunningStat(QueryFilter queryFilter) {
		addActRightList(queryFilter);
		Page page = queryFilter.getPage();
		if (page == null) {
			return getSqlSession().selectList(statement("queryRunningStat"), queryFilter.getParams());
		}
		// Page numbers start at 1: page 2 of size 10 skips 10 rows and returns up to 10.
		return getSqlSession().selectList(statement("queryRunningStat"), queryFilter.getParams(),
				new RowBounds((page.getPageNo() - 1) * page.getPageSize(), page.getPageSize()));
	}

	@Override
	public List<Map<String, Object>> findRequestIn7Days(String userId) {
		// Each call builds a fresh map, and the completed query uses the same window.
		return getSqlSession().selectList(statement("findRequestIn7Days"), in7Days(userId));
	}

	@Override
	public List<Map<String, Object>> findCompletedIn7Days(String userId) {
		return getSqlSession().selectList(statement("findCompletedIn7Days"), in7Days(userId));
	}

	/**
	 * The user and the start of the day six days ago, as "userId" and "startTime".
	 */
	private Map<String, Object> in7Days(String userId) {
		Map<String, Object> params = new HashMap<>();
		params.put("userId", userId);
		// Today and the six days before it make seven calendar days. On the 10th, the window
		// starts on the 4th at 00:00 in the server's zone.
		params.put("startTime", Date.from(LocalDate.now().minusDays(6).atStartOfDay(ZoneId.systemDefault()).toInstant()));
		return params;
	}

	/**
	 * The definition keys the user may see come as the "actRights" parameter, "key1,key2" (the
	 * keys possibly quoted); the statements read them as the list "actRightList".
	 */
	static void addActRightList(QueryFilter queryFilter) {
		Object actRights = queryFilter.getParams().get("actRights");
		// Without actRights, no actRightList is added at all.
		if (actRights == null) {
			return;
		}
		List<String> keys = new ArrayList<>();
		for (String key : actRights.toString().split(",")) {
			// Quotes are removed anywhere in a key, not only at its ends: "'a', 'b',," gives [a,
			// b].
			key = key.replace("'", "").trim();
			// Blank pieces are skipped, so an empty actRights still adds an empty list.
			if (!key.isEmpty()) {
				keys.add(key);
			}
		}
		queryFilter.addParamsFilter("actRightList", keys);
	}

}
