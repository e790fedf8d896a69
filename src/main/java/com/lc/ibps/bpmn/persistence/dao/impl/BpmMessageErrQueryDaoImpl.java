/*
 * Query-side Spring repository that binds MyBatisQueryDaoImpl to BpmMessageErrPo with String keys
 * and implements BpmMessageErrQueryDao.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmMessageErrQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmMessageErrPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：流程消息错误 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmMessageErrQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmMessageErrPo> implements BpmMessageErrQueryDao {

	/**
	 * Pins the serialization version so the serialized form stays stable across recompiles.
	 */
	private static final long serialVersionUID = 617340031008280591L;

	@Override
	public String getNamespace() {
		// Same value as BpmMessageErrDaoImpl returns,
		// com.lc.ibps.bpmn.persistence.entity.BpmMessageErrPo.
		return BpmMessageErrPo.class.getName();
	}

}
