/*
 * Read-side DAO for the assignees of task changes; every query it offers comes from the base
 * class.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeAssignQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：任务变更受理人 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmTaskChangeAssignQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskChangeAssignPo> implements BpmTaskChangeAssignQueryDao {

	/**
	 * Shares its namespace, the entity's fully qualified class name, with
	 * BpmTaskChangeAssignDaoImpl.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskChangeAssignPo.class.getName();
	}
}
