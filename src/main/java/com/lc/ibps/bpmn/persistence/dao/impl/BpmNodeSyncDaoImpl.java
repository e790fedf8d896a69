/*
 * Spring repository that binds MyBatisDaoImpl to BpmNodeSyncPo records keyed by String and exposes
 * them through BpmNodeSyncDao.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmNodeSyncDao;
import com.lc.ibps.bpmn.persistence.entity.BpmNodeSyncPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：流程节点同步 DAO接口实现
 * </pre>
 */
@Repository
public class BpmNodeSyncDaoImpl  extends MyBatisDaoImpl<String, BpmNodeSyncPo> implements BpmNodeSyncDao {

	/**
	 * Fixed serialization version for this class.
	 */
	private static final long serialVersionUID = 970341877377175301L;

	@Override
	public String getNamespace() {
		// The same namespace BpmNodeSyncQueryDaoImpl returns, taken from the entity's class
		// literal.
		return BpmNodeSyncPo.class.getName();
	}

}
