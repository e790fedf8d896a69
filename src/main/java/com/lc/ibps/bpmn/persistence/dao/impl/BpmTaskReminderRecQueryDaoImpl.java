/*
 * Query repository for BpmTaskReminderRecPo adding one count, getAmountByUserTaskId, which hands
 * task, user and remind type to the mapped statement of that name.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskReminderRecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：任务催办记录 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmTaskReminderRecQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskReminderRecPo> implements BpmTaskReminderRecQueryDao {

	@Override
	public String getNamespace() {
		return BpmTaskReminderRecPo.class.getName();
	}

	@Override
	public int getAmountByUserTaskId(String taskId, String userId, int remindType) {
		Map<String, Object> params = new HashMap<>();
		params.put("taskId", taskId);
		params.put("userId", userId);
		// The int remindType is autoboxed to an Integer in the map, so the statement never
		// receives a null type.
		params.put("remindType", remindType);
		return countByKey("getAmountByUserTaskId", params);
	}
}
