/*
 * Read-side DAO for notification receiver records; it declares no queries of its own beyond the
 * inherited ones.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyRecerQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyRecerPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：流程通知接收人 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmOperNotifyRecerQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmOperNotifyRecerPo> implements BpmOperNotifyRecerQueryDao {

	/**
	 * Shares its namespace, the entity's fully qualified class name, with
	 * BpmOperNotifyRecerDaoImpl.
	 */
	@Override
	public String getNamespace() {
		return BpmOperNotifyRecerPo.class.getName();
	}
}
