/*
 * Query-side Spring repository that fits MyBatisQueryDaoImpl to BpmInstExtPo with String keys,
 * sharing its namespace with BpmInstExtDaoImpl.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmInstExtQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstExtPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：流程实例扩展表 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmInstExtQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmInstExtPo> implements BpmInstExtQueryDao {

	private static final long serialVersionUID = 3756156548930038724L;

	@Override
	public String getNamespace() {
		// The full package-qualified entity name, the same value the write-side DAO returns.
		return BpmInstExtPo.class.getName();
	}

}
