/*
 * Write-side DAO for process-business relation records; it adds nothing beyond the inherited base
 * operations and the namespace it names.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmBusRelDao;
import com.lc.ibps.bpmn.persistence.entity.BpmBusRelPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：流程业务关联 DAO接口实现
 * </pre>
 */
@Repository
public class BpmBusRelDaoImpl extends MyBatisDaoImpl<String, BpmBusRelPo> implements BpmBusRelDao {

	private static final long serialVersionUID = 8369217349130862147L;

	/**
	 * Same namespace as BpmBusRelQueryDaoImpl, so both use one mapping for this entity.
	 */
	@Override
	public String getNamespace() {
		return BpmBusRelPo.class.getName();
	}

}
