/*
 * Query-side Spring repository that binds MyBatisQueryDaoImpl to BpmTaskCarbonCopyPo with String
 * keys and implements BpmTaskCarbonCopyQueryDao.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisQueryDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskCarbonCopyQueryDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskCarbonCopyPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：任务抄送表 查询DAO接口实现
 * </pre>
 */
@Repository
public class BpmTaskCarbonCopyQueryDaoImpl extends MyBatisQueryDaoImpl<String, BpmTaskCarbonCopyPo> implements BpmTaskCarbonCopyQueryDao {

	/**
	 * Fixed serialization version so a recompile alone does not alter it.
	 */
	private static final long serialVersionUID = -3703408753190992997L;

	@Override
	public String getNamespace() {
		// Same namespace value as BpmTaskCarbonCopyDaoImpl, taken from the class literal.
		return BpmTaskCarbonCopyPo.class.getName();
	}

}
