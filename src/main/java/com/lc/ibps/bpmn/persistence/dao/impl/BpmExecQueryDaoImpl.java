/*
 * Read-side DAO for process execution records; all of its queries are inherited.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmExecQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmExecPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：流程执行记录 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmExecQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmExecPo> implements BpmExecQueryDao {

	/**
	 * Shares its namespace, the entity's class name, with BpmExecDaoImpl.
	 */
	@Override
	public String getNamespace() {
		return BpmExecPo.class.getName();
	}

}
