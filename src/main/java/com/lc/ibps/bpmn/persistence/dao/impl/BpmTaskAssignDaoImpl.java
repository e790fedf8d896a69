/*
 * Write-side DAO for task candidate records; it adds nothing beyond the inherited base operations.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskAssignDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskAssignPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：任务候选人 DAO接口实现
 * </pre>
 */
@Repository
public class BpmTaskAssignDaoImpl extends MyBatisDaoImpl<String, BpmTaskAssignPo> implements BpmTaskAssignDao {

	private static final long serialVersionUID = 1L;

	/**
	 * Same namespace as BpmTaskAssignQueryDaoImpl, the entity's class name, so both use one
	 * mapping.
	 */
	@Override
	public String getNamespace() {
		return BpmTaskAssignPo.class.getName();
	}
}
