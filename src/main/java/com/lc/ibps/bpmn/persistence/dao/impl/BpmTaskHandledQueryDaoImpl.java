/*
 * Query-side Spring repository that fits MyBatisQueryDaoImpl to BpmTaskHandledPo with String keys
 * and implements BpmTaskHandledQueryDao.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskHandledQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskHandledPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：已办任务 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmTaskHandledQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskHandledPo> implements BpmTaskHandledQueryDao {

	/**
	 * Pins the serialized form's version across recompiles.
	 */
	private static final long serialVersionUID = -3703408753190992997L;

	@Override
	public String getNamespace() {
		// Returns the same namespace string as BpmTaskHandledDaoImpl, so both refer to one entity
		// name.
		return BpmTaskHandledPo.class.getName();
	}

}
