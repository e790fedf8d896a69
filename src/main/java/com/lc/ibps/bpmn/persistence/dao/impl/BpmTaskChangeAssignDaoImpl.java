/*
 * Write-side DAO for the assignees of task changes; it relies entirely on the inherited base
 * operations.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeAssignDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangeAssignPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：任务变更受理人 DAO接口实现
 * </pre>
 */
@Repository
public class BpmTaskChangeAssignDaoImpl extends MyBatisDaoImpl<String, BpmTaskChangeAssignPo> implements BpmTaskChangeAssignDao {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns the entity's class name, the same namespace BpmTaskChangeAssignQueryDaoImpl returns,
	 * so both share one mapping.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskChangeAssignPo.class.getName();
	}
}
