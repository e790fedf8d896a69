/*
 * Spring query repository for BpmTaskChangePo whose one added lookup, getStatus, packs its three
 * arguments into a map and runs the mapped getStatus statement.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：任务变更 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmTaskChangeQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskChangePo> implements BpmTaskChangeQueryDao {

	@Override
	public String getNamespace() {
		return BpmTaskChangePo.class.getName();
	}

	@Override
	public String getStatus(String taskId, String userId, String status) {
		Map<String, Object> params = new HashMap<>();
		params.put("taskId", taskId);
		params.put("userId", userId);
		params.put("status", status);
		// All three keys go into the map even when a value is null; if the statement returns
		// several rows only the first is kept, and no row gives null.
		List<String> list = getSqlSession().selectList(statement("getStatus"), params);
		return list.isEmpty() ? null : list.get(0);
	}
}
