/*
 * Spring repository for BpmTaskChangePo that keeps the behaviour inherited from MyBatisDaoImpl and
 * supplies only its namespace, which is the entity's fully qualified class name.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskChangeDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskChangePo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：任务变更 DAO接口实现
 * </pre>
 */
@Repository
public class BpmTaskChangeDaoImpl extends MyBatisDaoImpl<String, BpmTaskChangePo> implements BpmTaskChangeDao {

	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return BpmTaskChangePo.class.getName();
	}
}
