package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmNodeSyncQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmNodeSyncPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：流程节点同步 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmNodeSyncQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmNodeSyncPo> implements BpmNodeSyncQueryDao {

	/**
	 * Same namespace as the write DAO for BpmNodeSyncPo.
	 */
	@Override
	public String getNamespace() {
		return BpmNodeSyncPo.class.getName();
	}

}
