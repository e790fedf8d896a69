/*
 * Read-side DAO for live approval records; all of its queries are inherited from the base class.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmApproveQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：审批记录 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmApproveQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmApprovePo> implements BpmApproveQueryDao {

	/**
	 * Same namespace as BpmApproveDaoImpl and BpmApproveHisQueryDaoImpl, so all three work against
	 * one approval mapping.
	 */
	@Override
	public String getNamespace() {
		return BpmApprovePo.class.getName();
	}
}
