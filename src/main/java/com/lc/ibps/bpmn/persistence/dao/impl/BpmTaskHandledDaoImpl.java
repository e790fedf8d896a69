/*
 * Spring repository that specializes MyBatisDaoImpl for BpmTaskHandledPo records with String ids
 * and implements BpmTaskHandledDao.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskHandledDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskHandledPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：已办任务 DAO接口实现
 * </pre>
 */
@Repository
public class BpmTaskHandledDaoImpl  extends MyBatisDaoImpl<String, BpmTaskHandledPo> implements BpmTaskHandledDao {

	/**
	 * Keeps the serialization version stable for this class.
	 */
	private static final long serialVersionUID = -2056688163262279595L;

	@Override
	public String getNamespace() {
		// Package-qualified name, com.lc.ibps.bpmn.persistence.entity.BpmTaskHandledPo, computed
		// from the class literal.
		return BpmTaskHandledPo.class.getName();
	}

}
