/*
 * Write-side DAO for approval records that adds a bulk copy into history on top of the inherited
 * create, update and delete operations.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmApproveDao;
import com.lc.ibps.bpmn.persistence.entity.BpmApprovePo;

import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：审批记录 DAO接口实现
 * </pre>
 */
@Repository
public class BpmApproveDaoImpl extends MyBatisDaoImpl<String, BpmApprovePo> implements BpmApproveDao {

	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return BpmApprovePo.class.getName();
	}

	/**
	 * Issues one createHistory insert per element in the caller's session, in list order; an empty
	 * list inserts nothing, and a null list throws NullPointerException.
	 */
	@Override
	public void createHistory(List<BpmApprovePo> list) {
		for (BpmApprovePo po : list) {
			getSqlSession().insert(statement("createHistory"), po);
		}
	}
}
