package com.lc.ibps.bpmn.persistence.dao;

import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.persistence.dao.IQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;

import java.util.List;

/**
 * 
 * <pre> 
 * 描述：任务候选人 查询DAO接口
 * </pre>
 */
public interface BpmTaskAssignQueryDao extends IQueryDao<String, BpmTaskAssignPo> {

	/**
	 * 符合过滤条件的候选人ID（去重）
	 */
	List<String> queryALLExecutor(QueryFilter queryFilter);

	/**
	 * 以该参与者为候选人的记录数
	 */
	Integer countGroup(String groupId);
}
