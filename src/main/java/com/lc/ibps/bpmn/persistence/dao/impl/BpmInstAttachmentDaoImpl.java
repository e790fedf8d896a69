/*
 * Spring repository that specializes MyBatisDaoImpl for BpmInstAttachmentPo records keyed by
 * String and exposes them as BpmInstAttachmentDao.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmInstAttachmentDao;
import com.lc.ibps.bpmn.persistence.entity.BpmInstAttachmentPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：附件表 DAO接口实现
 * </pre>
 */
@Repository
public class BpmInstAttachmentDaoImpl  extends MyBatisDaoImpl<String, BpmInstAttachmentPo> implements BpmInstAttachmentDao {

	/**
	 * Fixed serialization version, so a plain recompile does not change the class's serialized
	 * identity.
	 */
	private static final long serialVersionUID = 1154102504539751026L;

	@Override
	public String getNamespace() {
		return BpmInstAttachmentPo.class.getName();
	}

}
