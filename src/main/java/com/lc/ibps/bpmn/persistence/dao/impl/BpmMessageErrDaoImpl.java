/*
 * Spring repository that fits MyBatisDaoImpl to BpmMessageErrPo records keyed by String and
 * declares BpmMessageErrDao as its interface.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmMessageErrDao;
import com.lc.ibps.bpmn.persistence.entity.BpmMessageErrPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：流程消息错误 DAO接口实现
 * </pre>
 */
@Repository
public class BpmMessageErrDaoImpl  extends MyBatisDaoImpl<String, BpmMessageErrPo> implements BpmMessageErrDao {

	private static final long serialVersionUID = -5090043751813256357L;

	@Override
	public String getNamespace() {
		// getName yields the package-qualified name, not the simple name BpmMessageErrPo.
		return BpmMessageErrPo.class.getName();
	}

}
