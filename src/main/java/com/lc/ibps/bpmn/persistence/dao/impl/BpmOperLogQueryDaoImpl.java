/*
 * Read-side DAO for process operation log records; every query it offers comes from the base
 * class.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmOperLogQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperLogPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：流程操作日志 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmOperLogQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmOperLogPo> implements BpmOperLogQueryDao {

	/**
	 * Shares its namespace, the entity's fully qualified class name, with BpmOperLogDaoImpl.
	 */
	@Override
	public String getNamespace() {
		return BpmOperLogPo.class.getName();
	}
}
