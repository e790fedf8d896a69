/*
 * Read-side DAO for process definition records; every query comes from the base class.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：流程定义 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmDefineQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmDefinePo> implements BpmDefineQueryDao {

	/**
	 * Shares its namespace, the entity's class name, with BpmDefineDaoImpl.
	 */
	@Override
	public String getNamespace() {
		return BpmDefinePo.class.getName();
	}

}
