package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;

/**
 * 
 * <pre> 
 * 描述：任务变更 查询DAO接口
 * </pre>
 */
public interface BpmTaskChangeQueryDao extends IQueryDao<String, BpmTaskChangePo> {

	/**
	 * 用户作为受理人的、给定状态的任务变更的变更类型，没有时为 null
	 */
	String getStatus(String taskId, String userId, String status);
}
