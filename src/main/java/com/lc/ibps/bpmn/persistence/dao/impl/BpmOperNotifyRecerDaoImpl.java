/*
 * Write-side DAO for notification receiver records; it relies wholly on the inherited base
 * operations and only names its namespace.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyRecerDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyRecerPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：流程通知接收人 DAO接口实现
 * </pre>
 */
@Repository
public class BpmOperNotifyRecerDaoImpl extends MyBatisDaoImpl<String, BpmOperNotifyRecerPo> implements BpmOperNotifyRecerDao {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns the entity's class name, the same namespace BpmOperNotifyRecerQueryDaoImpl returns,
	 * so both share one mapping.
	 */
	@Override
	public String getNamespace() {
		return BpmOperNotifyRecerPo.class.getName();
	}
}
