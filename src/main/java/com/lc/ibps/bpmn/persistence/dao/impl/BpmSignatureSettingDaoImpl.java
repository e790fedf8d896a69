/*
 * Spring repository that specializes MyBatisDaoImpl for BpmSignatureSettingPo records with String
 * ids and implements BpmSignatureSettingDao.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmSignatureSettingDao;
import com.lc.ibps.bpmn.persistence.entity.BpmSignatureSettingPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：印章设置（印章、手写签名、会签委托） DAO接口实现
 * </pre>
 */
@Repository
public class BpmSignatureSettingDaoImpl  extends MyBatisDaoImpl<String, BpmSignatureSettingPo> implements BpmSignatureSettingDao {

	/**
	 * Keeps the serialization version constant when the class is recompiled.
	 */
	private static final long serialVersionUID = -2894721863164545710L;

	@Override
	public String getNamespace() {
		// Package-qualified entity name,
		// com.lc.ibps.bpmn.persistence.entity.BpmSignatureSettingPo, which stays correct if the
		// class moves.
		return BpmSignatureSettingPo.class.getName();
	}

}
