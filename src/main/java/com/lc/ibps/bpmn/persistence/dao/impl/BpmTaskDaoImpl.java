/*
 * Spring repository for BpmTaskPo that adds nothing to MyBatisDaoImpl beyond a namespace taken
 * from the entity's fully qualified class name.
 */
package com.lc.ibps.bpmn.persistence.dao.impl;

import com.lc.ibps.base.db.ddd.dao.MyBatisDaoImpl;
import com.lc.ibps.bpmn.persistence.dao.BpmTaskDao;
import com.lc.ibps.bpmn.persistence.entity.BpmTaskPo;

import org.springframework.stereotype.Repository;

/**
 * 
 * <pre> 
 * 描述：待办任务 DAO接口实现
 * </pre>
 */
@Repository
public class BpmTaskDaoImpl extends MyBatisDaoImpl<String, BpmTaskPo> implements BpmTaskDao {

	private static final long serialVersionUID = 1L;

	@Override
	public String getNamespace() {
		return BpmTaskPo.class.getName();
	}
}
