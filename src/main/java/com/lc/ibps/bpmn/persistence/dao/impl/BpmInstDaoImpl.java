/*
 * Write-side DAO for process instances that adds a copy into history on top of the inherited
 * create, update and delete operations.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmInstDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：流程实例 DAO接口实现
 * </pre>
 */
@Repository
public class BpmInstDaoImpl extends MyBatisDaoImpl<String, BpmInstPo> implements BpmInstDao {

	private static final long serialVersionUID = 6124302155316311716L;

	@Override
	public String getNamespace() {
		return BpmInstPo.class.getName();
	}

	/**
	 * Runs the createHistory statement in the live instance namespace with the given instance as
	 * its parameter, issuing one insert per call.
	 */
	@Override
	public void createHistory(BpmInstPo po) {
		getSqlSession().insert(statement("createHistory"), po);
	}

}
