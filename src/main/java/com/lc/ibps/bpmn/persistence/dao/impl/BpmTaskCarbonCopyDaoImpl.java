/*
 * Spring repository that fits MyBatisDaoImpl to BpmTaskCarbonCopyPo records keyed by String and
 * implements BpmTaskCarbonCopyDao.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskCarbonCopyDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskCarbonCopyPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：任务抄送表 DAO接口实现
 * </pre>
 */
@Repository
public class BpmTaskCarbonCopyDaoImpl  extends MyBatisDaoImpl<String, BpmTaskCarbonCopyPo> implements BpmTaskCarbonCopyDao {

	/**
	 * Pins the serialized form's version number.
	 */
	private static final long serialVersionUID = -2056688163262279595L;

	@Override
	public String getNamespace() {
		// Yields com.lc.ibps.bpmn.persistence.entity.BpmTaskCarbonCopyPo via getName rather than
		// the simple name.
		return BpmTaskCarbonCopyPo.class.getName();
	}

}
