/*
 * Write-side DAO for process definition records; it adds no statements and relies on the inherited
 * base operations.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmDefineDao;
import com.lc.ibps.bpmn.persistence.entity.BpmDefinePo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：流程定义 DAO接口实现
 * </pre>
 */
@Repository
public class BpmDefineDaoImpl extends MyBatisDaoImpl<String, BpmDefinePo> implements BpmDefineDao {

	private static final long serialVersionUID = 1L;

	/**
	 * Same namespace as BpmDefineQueryDaoImpl, so both use one definition mapping.
	 */
	@Override
	public String getNamespace() {
		return BpmDefinePo.class.getName();
	}

}
