/*
 * Write-side MyBatis DAO for engine execution records; it adds no statements of its own and relies
 * on the inherited base operations.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.ActExecutionDao;
import com.lc.ibps.bpmn.persistence.entity.ActExecutionPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：引擎执行对象 DAO接口实现
 * </pre>
 */
@Repository
public class ActExecutionDaoImpl extends MyBatisDaoImpl<String, ActExecutionPo> implements ActExecutionDao {

	private static final long serialVersionUID = 3310475922154083659L;

	/**
	 * Returns the entity's class name, the same namespace ActExecutionQueryDaoImpl returns, so
	 * reads and writes for this entity share one mapping.
	 */
	@Override
	public String getNamespace() {
		return ActExecutionPo.class.getName();
	}

}
