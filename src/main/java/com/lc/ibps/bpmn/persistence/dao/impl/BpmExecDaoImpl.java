/*
 * Write-side DAO for process execution records; it relies wholly on the inherited base operations.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmExecDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：流程执行记录 DAO接口实现
 * </pre>
 */
@Repository
public class BpmExecDaoImpl extends MyBatisDaoImpl<String, BpmExecPo> implements BpmExecDao {

	private static final long serialVersionUID = 4793312805634711305L;

	/**
	 * Returns the entity's class name, the same namespace BpmExecQueryDaoImpl returns, so both
	 * share one mapping.
	 */
	@Override
	public String getNamespace() {
		return BpmExecPo.class.getName();
	}

}
