/*
 * Read-side MyBatis DAO for engine execution records; it adds no queries of its own, so every
 * query it offers comes from the base class.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.ActExecutionQueryDao;
import com.lc.ibps.bpmn.persistence.entity.ActExecutionPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：引擎执行对象 查询DAO接口实现
 * </pre>
 */
@Repository
public class ActExecutionQueryDaoImpl extends MyBatisQueryDaoImpl<String, ActExecutionPo> implements ActExecutionQueryDao {

	/**
	 * The namespace is the entity's fully qualified class name, matching ActExecutionDaoImpl.
	 */
	@Override
	public String getNamespace() {
		return ActExecutionPo.class.getName();
	}

}
