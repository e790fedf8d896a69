/*
 * Write-side DAO for common phrase records used in approvals; it relies entirely on the inherited
 * base operations.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmCommonStatmentDao;
import com.lc.ibps.bpmn.persistence.entity.BpmCommonStatmentPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：常用语 DAO接口实现
 * </pre>
 */
@Repository
public class BpmCommonStatmentDaoImpl  extends MyBatisDaoImpl<String, BpmCommonStatmentPo> implements BpmCommonStatmentDao {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns the entity's class name, the same namespace BpmCommonStatmentQueryDaoImpl returns,
	 * so both share one mapping.
	 */
	@Override
	public String getNamespace() {
		return BpmCommonStatmentPo.class.getName();
	}

}
