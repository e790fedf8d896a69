/*
 * Query-side Spring repository for BpmSignatureSettingPo with String keys, built on
 * MyBatisQueryDaoImpl and implementing BpmSignatureSettingQueryDao.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmSignatureSettingQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmSignatureSettingPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：印章设置（印章、手写签名、会签委托） 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmSignatureSettingQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmSignatureSettingPo> implements BpmSignatureSettingQueryDao {

	/**
	 * Fixed serialization version, independent of the write-side DAO's value.
	 */
	private static final long serialVersionUID = 7351976883121265103L;

	@Override
	public String getNamespace() {
		// Returns the same namespace string as BpmSignatureSettingDaoImpl, derived from the class
		// literal.
		return BpmSignatureSettingPo.class.getName();
	}

}
