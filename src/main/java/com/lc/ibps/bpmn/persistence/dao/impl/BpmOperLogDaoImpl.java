/*
 * Write-side DAO for process operation log records; it relies entirely on the inherited base
 * operations.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmOperLogDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：流程操作日志 DAO接口实现
 * </pre>
 */
@Repository
public class BpmOperLogDaoImpl extends MyBatisDaoImpl<String, BpmOperLogPo> implements BpmOperLogDao {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns the entity's class name, the same namespace BpmOperLogQueryDaoImpl returns, so both
	 * share one mapping.
	 */
	@Override
	public String getNamespace() {
		return BpmOperLogPo.class.getName();
	}
}
