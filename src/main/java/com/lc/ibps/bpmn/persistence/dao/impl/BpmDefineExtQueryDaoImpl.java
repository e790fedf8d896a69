/*
 * Query-side Spring repository for BpmDefineExtPo with String keys, built on MyBatisQueryDaoImpl
 * and pointed at the same namespace as BpmDefineExtDaoImpl.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineExtQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefineExtPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：流程定义扩展基本信息表 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmDefineExtQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmDefineExtPo> implements BpmDefineExtQueryDao {

	private static final long serialVersionUID = 3756156548930038724L;

	@Override
	public String getNamespace() {
		// getName gives the package-qualified name, not the simple name BpmDefineExtPo, so both
		// DAOs agree.
		return BpmDefineExtPo.class.getName();
	}

}
