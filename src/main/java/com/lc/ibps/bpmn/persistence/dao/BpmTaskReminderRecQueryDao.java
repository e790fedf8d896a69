package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskReminderRecPo;

/**
 * 
 * <pre> 
 * 描述：任务催办记录 查询DAO接口
 * </pre>
 */
public interface BpmTaskReminderRecQueryDao extends IQueryDao<String, BpmTaskReminderRecPo> {

	/**
	 * 任务给定类型的催办记录数；用户为空时统计所有用户
	 */
	int getAmountByUserTaskId(String taskId, String userId, int remindType);
}
