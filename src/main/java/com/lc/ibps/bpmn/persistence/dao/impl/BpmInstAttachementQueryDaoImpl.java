/*
 * Query-side Spring repository for BpmInstAttachmentPo records with String keys, built on
 * MyBatisQueryDaoImpl and implementing BpmInstAttachmentQueryDao.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmInstAttachmentQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstAttachmentPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：附件表 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmInstAttachementQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmInstAttachmentPo> implements BpmInstAttachmentQueryDao {

	private static final long serialVersionUID = 3756156548930038724L;

	@Override
	public String getNamespace() {
		// Returns the same string as BpmInstAttachmentDaoImpl, for example
		// com.lc.ibps.bpmn.persistence.entity.BpmInstAttachmentPo.
		return BpmInstAttachmentPo.class.getName();
	}

}
