/*
 * Read-side DAO for process-business relation records; every query it offers comes from the base
 * class.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmBusRelQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmBusRelPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：流程业务关联 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmBusRelQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmBusRelPo> implements BpmBusRelQueryDao {

	/**
	 * Shares the namespace, the entity's class name, with BpmBusRelDaoImpl.
	 */
	@Override
	public String getNamespace() {
		return BpmBusRelPo.class.getName();
	}

}
