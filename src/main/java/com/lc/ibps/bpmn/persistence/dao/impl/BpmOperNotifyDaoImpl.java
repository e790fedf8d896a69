/*
 * Write-side DAO for process notification records; it adds nothing beyond the inherited base
 * operations.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmOperNotifyDao;
import com.lc.ibps.bpmn.persistence.entity.BpmOperNotifyPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：流程通知 DAO接口实现
 * </pre>
 */
@Repository
public class BpmOperNotifyDaoImpl extends MyBatisDaoImpl<String, BpmOperNotifyPo> implements BpmOperNotifyDao {

	private static final long serialVersionUID = 1L;

	/**
	 * Same namespace as BpmOperNotifyQueryDaoImpl, the entity's class name, so both use one
	 * mapping.
	 */
	@Override
	public String getNamespace() {
		return BpmOperNotifyPo.class.getName();
	}
}
