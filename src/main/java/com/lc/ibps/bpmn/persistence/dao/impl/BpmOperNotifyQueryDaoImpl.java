/*
 * Read-side DAO for process notification records; all of its queries are inherited.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：流程通知 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmOperNotifyQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmOperNotifyPo> implements BpmOperNotifyQueryDao {

	/**
	 * Shares its namespace, the entity's class name, with BpmOperNotifyDaoImpl.
	 */
	@Override
	public String getNamespace() {
		return BpmOperNotifyPo.class.getName();
	}
}
