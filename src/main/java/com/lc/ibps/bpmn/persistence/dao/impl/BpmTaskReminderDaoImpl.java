/*
 * Spring repository for BpmTaskReminderPo that adds one delete keyed by process definition and
 * node, passed to the mapped deleteByProcNodeId statement as a two-key map.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderPo;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：任务催办设置 DAO接口实现
 * </pre>
 */
@Repository
public class BpmTaskReminderDaoImpl extends MyBatisDaoImpl<String, BpmTaskReminderPo> implements BpmTaskReminderDao {

	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return BpmTaskReminderPo.class.getName();
	}

	@Override
	public void deleteByProcNodeId(String procDefId, String nodeId) {
		Map<String, Object> params = new HashMap<>();
		params.put("procDefId", procDefId);
		params.put("nodeId", nodeId);
		// Which rows are removed, and how a null id is matched, is decided by that statement; both
		// keys are always present in the map.
		deleteByKey("deleteByProcNodeId", params);
	}
}
